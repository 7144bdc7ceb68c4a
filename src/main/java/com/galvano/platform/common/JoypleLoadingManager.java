/*
 * Shows at most one non-cancelable progress dialog at a time through a singleton. Both methods
 * post their work to the given activity's UI thread, so mProgressDialog is read and written only
 * there.
 */
package com.galvano.platform.common;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A plain progress dialog over the game while a request runs; shown and hidden on the UI thread.
 */
public class JoypleLoadingManager {
    private ProgressDialog mProgressDialog;

    public static JoypleLoadingManager GetInstance() {
        return JoypleLoadingManagerHolder.INSTANCE;
    }

    private static final class JoypleLoadingManagerHolder {
        static final JoypleLoadingManager INSTANCE = new JoypleLoadingManager();
    }

    public void showProgress(final Activity activity) {
        activity.runOnUiThread(() -> {
            // A second showProgress while a dialog is showing does nothing, so a single
            // hideProgress closes it.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                return;
            }
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        });
    }

    public void hideProgress(final Activity activity) {
        activity.runOnUiThread(() -> {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                // Clearing the field lets the next showProgress create a fresh dialog; a hide with
                // no dialog does nothing.
                mProgressDialog = null;
            }
        });
    }
}
