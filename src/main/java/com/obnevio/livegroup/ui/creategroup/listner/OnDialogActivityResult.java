/*
 * Callback that receives an activity result's request code, result code and intent.
 */
package com.obnevio.livegroup.ui.creategroup.listner;

import android.content.Intent;

public interface OnDialogActivityResult {

    void onActivityResult(int requestCode, int resultCode, Intent data);

}
