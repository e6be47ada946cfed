/*
 * Drives the edit-profile screen under Robolectric and checks what a save leaves in Firebase Auth,
 * in the users/<uid> database record, and in toasts and dialogs. Before each test a user is signed
 * up and a fresh activity is built, and save fills the name, email and new-password fields and
 * then presses the save button. The first test follows a full edit through to the profile tab and
 * a sign-in with the new password. The second covers a save with nothing changed, the form checks
 * and an email clash reported by Auth. The third checks that a failed photo upload ends its edit,
 * so the next edit shows its own progress dialog.
 */
package com.obnevio.livegroup;

import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.obnevio.livegroup.ui.editprofile.activity.EditProfileActivity;
import com.obnevio.livegroup.ui.home.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EditProfileTest extends LiveGroupTestCase {

    /**
     * Id returned by signUp, used to read the users/<uid> record after a save.
     */
    private String uid;
    private EditProfileActivity activity;

    /**
     * The sign-up must come before the activity is built: the test at the top of the first test
     * expects the email field to be prefilled from the signed-in account.
     */
    @Before
    public void openEditProfile() throws Exception {
        uid = signUp("ann", "ann@example.com");
        activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
    }

    /**
     * All three fields are typed on every call; an empty password takes no part in the change, as
     * the no-op save in the second test shows by producing no toast.
     */
    private void save(String name, String email, String password) {
        type(activity.findViewById(R.id.edUserProfileName), name);
        type(activity.findViewById(R.id.edUserProfileEmail), email);
        type(activity.findViewById(R.id.edUserProfileNewPassword), password);
        click(activity.findViewById(R.id.btnSaveChanges));
    }

    @Test
    public void savesNameEmailPasswordAndPhotoToAuthAndTheDatabase() throws Exception {
        assertEquals("ann@example.com", ((android.widget.TextView) activity.findViewById(R.id.edUserProfileEmail)).getText().toString());
        // Picks a new photo and answers the crop, so the save below also has a photo to upload.
        click(activity.findViewById(R.id.imgChangePhoto));
        answerCrop(activity);
        save("Ann Smith", "ann.smith@example.com", "new-secret");
        waitForFinish(activity);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The name typed as "Ann Smith" is expected back lowercased, both here and in the database
        // record.
        assertEquals("ann smith", user.getDisplayName());
        assertEquals("ann.smith@example.com", user.getEmail());
        assertTrue(user.getPhotoUrl().toString().startsWith("https://firebasestorage.googleapis.com/"));
        Map<?, ?> record = (Map<?, ?>) db("users/" + uid);
        assertEquals("ann smith", record.get("username"));
        assertEquals("ann.smith@example.com", record.get("email"));
        // The record stores the same download URL that Auth holds as the photo.
        assertEquals(user.getPhotoUrl().toString(), record.get("profile_image"));
        assertEquals(string(R.string.msg_profile_updated_success), ShadowToast.getTextOfLatestToast());
        // Four changes, yet exactly one toast for the whole edit.
        assertEquals(1, ShadowToast.shownToastCount());

        // Opening the profile tab on a new home screen and waiting for its picture shows that the
        // saved photo URL loads.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home.findViewById(R.id.navigation_profile));
        waitForPicture((ImageView) home.findViewById(R.id.profile_image));

        FirebaseAuth.getInstance().signOut();
        // Signing in with the new email and password succeeds only if both changes reached Auth.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("ann.smith@example.com", "new-secret").isSuccessful());
    }

    @Test
    public void sendsOnlyWhatChangedAndChecksTheForm() throws Exception {
        // Values equal to the current ones and no password: nothing to send, so no toast and the
        // screen stays open.
        save("ann", "ann@example.com", "");
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // A name of only a space counts as empty; "ann@" fails the email check, and the
        // three-character "123" fails the password check.
        save(" ", "ann@example.com", "");
        assertEquals(string(R.string.error_auth_enter_name), ShadowToast.getTextOfLatestToast());
        save("ann", "ann@", "");
        assertEquals(string(R.string.error_auth_enter_valid_email), ShadowToast.getTextOfLatestToast());
        save("ann", "ann@example.com", "123");
        assertEquals(string(R.string.error_auth_enter_password), ShadowToast.getTextOfLatestToast());

        // Signing bob up switches the current user, so ann is signed back in before editing.
        signUp("bob", "bob@example.com");
        signInAs("ann@example.com");
        save("ann", "bob@example.com", "");
        // The Auth error for a taken email is shown as the toast text.
        waitForToast("The email address is already in use by another account.");
        assertFalse(activity.isFinishing());
        // Auth refused the change, so the database record keeps the old email.
        assertEquals("ann@example.com", ((Map<?, ?>) db("users/" + uid)).get("email"));

        // a change that succeeds after the failed one does not make the edit a success
        final int toasts = ShadowToast.shownToastCount();
        // Counting toasts first lets the wait tell a new toast from the earlier error.
        save("ann", "bob@example.com", "new-secret");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
        // Idling lets any later toast, such as one from the password change, appear before the
        // latest one is read.
        idle();
        assertEquals("The email address is already in use by another account.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFailedPhotoUploadEndsItsEditAndTheNextEditShowsItsProgress() throws Exception {
        click(activity.findViewById(R.id.imgChangePhoto));
        answerCrop(activity);
        // Deleting the cropped image from the cache before saving makes the photo upload fail.
        for (File file : activity.getCacheDir().listFiles())
            if (file.getName().startsWith("cropped")) file.delete();
        save("ann", "ann@example.com", "");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() == 1;
            }
        });
        // Dialog count after the failed edit, so the second edit's progress dialog can be counted
        // on its own.
        int dialogs = ShadowDialog.getShownDialogs().size();

        click(activity.findViewById(R.id.imgChangePhoto));
        answerCrop(activity);
        save("ann", "ann@example.com", "");
        waitForFinish(activity);
        // One more dialog means the second edit showed its progress, which it only did because the
        // failed one had ended.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }
}
