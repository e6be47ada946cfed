/*
 * Points the app's API base URL, the livegroup.api system property, at three endpoints in turn:
 * the API server the base class started, a local HttpServer that answers HTTP 500, and a loopback
 * port with nothing listening. The tests swap the property between user actions and rely on the
 * next request going to the new address. They then check the toasts, the tvErrorMsg view and the
 * list's item count. The delayed server gives a test time to cancel a call before its answer
 * comes.
 */
package com.obnevio.livegroup;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnevio.livegroup.base.listner.OnPerformAction;
import com.obnevio.livegroup.ui.home.activity.HomeActivity;
import com.obnevio.livegroup.ui.mygroups.activity.MyGroupsActivity;
import com.obnevio.livegroup.ui.searchgroups.activity.SearchGroupsActivity;
import com.obnevio.livegroup.utils.AppUiManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** How the REST presenters answer a refusal, an HTTP error, a failed connection and a cancel. */
public class PresenterBranchesTest extends LiveGroupTestCase {

    /** A server that answers every request, after the delay, with HTTP 500 and no body. */
    private static String brokenServer(final long delayMillis) throws IOException {
        // Port 0 takes any free loopback port, and a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // The delay leaves room to cancel the call before the answer arrives.
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // A length of -1 sends the 500 with no body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static String closedPort() throws IOException {
        // The socket closes when the try ends, so the returned port has nothing listening and
        // connecting to it fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    @Test
    public void aDialogShowsTheServersRefusalItsFallbackOrTheFailureAndStaysOpen() throws Exception {
        signUp("ann", "ann@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final boolean[] deleted = {false};
        AppUiManager.getInstance().openDeleteChatDialog(home, "no-such-chat", new OnPerformAction() {
            @Override
            public void OnSuccess() {
                deleted[0] = true;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();

        // The running API server knows no such chat, and its refusal message becomes the toast.
        click(dialog.findViewById(R.id.btnYes));
        waitForToast("There is no such chat");

        System.setProperty("livegroup.api", brokenServer(0));
        // A 500 with no body carries no message of its own, so the string resource is the
        // fallback.
        click(dialog.findViewById(R.id.btnYes));
        waitForToast(string(R.string.error_delete_chat_failed));

        final String unreachable = closedPort();
        System.setProperty("livegroup.api", unreachable);
        click(dialog.findViewById(R.id.btnYes));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                CharSequence toast = ShadowToast.getTextOfLatestToast();
                return toast != null && toast.toString().contains(unreachable.substring(7, unreachable.length() - 1));
            }
        });
        // None of the three outcomes closes the dialog or calls OnSuccess.
        assertTrue(dialog.isShowing());
        assertFalse(deleted[0]);
    }

    @Test
    public void aListShowsOnlyItsFirstPagesErrorAndRetriesFromIt() throws Exception {
        signUp("ann", "ann@example.com");
        // Eleven groups fill the first page of 10 and leave one for page 2, so the first page
        // shows the footer.
        for (int i = 1; i <= 11; i++) createGroup("g" + i, "public", null);
        String api = System.getProperty("livegroup.api");
        // The server is broken before the screen opens, so the first-page request fails.
        System.setProperty("livegroup.api", brokenServer(0));
        final MyGroupsActivity activity = Robolectric.buildActivity(MyGroupsActivity.class).setup().get();
        final TextView error = activity.findViewById(R.id.tvErrorMsg);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(string(R.string.error_problem_connection), error.getText().toString());

        System.setProperty("livegroup.api", api);
        // Tapping the error text retries page 1 against the restored server.
        click(error);
        final RecyclerView list = activity.findViewById(R.id.rcvMyGroups);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The 12 items are the header, 10 groups and the footer.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 12;
            }
        });
        assertEquals(View.GONE, error.getVisibility());

        // Now only the page-2 request fails; after scrolling to the footer and a 300 ms pause, the
        // error stays hidden and no rows are added.
        System.setProperty("livegroup.api", brokenServer(0));
        list.scrollToPosition(11);
        idle();
        Thread.sleep(300);
        idle();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void aCancelledSearchShowsNoError() throws Exception {
        signUp("ann", "ann@example.com");
        // The 300 ms answer delay leaves time to destroy the screen while its search is still
        // waiting.
        System.setProperty("livegroup.api", brokenServer(300));
        ActivityController<SearchGroupsActivity> controller = Robolectric.buildActivity(SearchGroupsActivity.class).setup();
        SearchGroupsActivity activity = controller.get();
        TextView field = activity.findViewById(R.id.etSearch);
        field.setText("hikers");
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        controller.pause().stop().destroy();
        // 600 ms outlasts the server's delay, and idle runs any main-thread work the failure
        // posted.
        Thread.sleep(600);
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.tvErrorMsg).getVisibility());

        // a server of its own: OkHttp 3.14 can loop reconnecting to the one whose call was cancelled
        System.setProperty("livegroup.api", brokenServer(300));
        // The same search left running shows the error, so the silence above comes from the cancel
        // and not from timing.
        ActivityController<SearchGroupsActivity> uncancelled = Robolectric.buildActivity(SearchGroupsActivity.class).setup();
        final SearchGroupsActivity second = uncancelled.get();
        field = second.findViewById(R.id.etSearch);
        field.setText("hikers");
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return second.findViewById(R.id.tvErrorMsg).getVisibility() == View.VISIBLE;
            }
        });
    }
}
