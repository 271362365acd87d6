package com.garvilio.pass_terminal.ui.dialog;

import android.app.Activity;

/**
 * DialogFactory class used for progress or standard dialogs.
 *
 * The standard behaviour is to open only one global Progress Dialog for all views.
 */
public class DialogFactory {
    /**Instance class*/
    private static DialogFactory instance;
    /**Progress dialog*/
    private ProgressDialog progressDialog;

    /**
     * Private DialogFactory constructor.
     */
    private DialogFactory() {
        // The constructor stores itself in the static instance, so new DialogFactory() alone fills
        // the singleton.
        instance = this;
    }

    //==============================
    // Dialogs
    //==============================

    public static void showProgressDialog(Activity activityContext) {
        try {
            if (instance == null) {
                new DialogFactory();
            }

            // Only one progress dialog is kept; the older one is dismissed before a new one is
            // made for this activity.
            if (instance.progressDialog != null) {
                instance.progressDialog.dismiss();
            }

            instance.progressDialog = new ProgressDialog(activityContext);
            instance.progressDialog.show();
        } catch (Exception e) {
            // Failures such as a finishing activity are logged, so a caller never sees an
            // exception from here.
            e.printStackTrace();
        }
    }

    public static void dismissProgressDialog() {
        if (instance == null) {
            new DialogFactory();
        }

        // Calling this when nothing is shown does nothing.
        if (instance.progressDialog != null) {
            if (instance.progressDialog.isShowing()) {
                try {
                    instance.progressDialog.dismiss();
                } catch (Exception ignored) {}
            }
        }
    }
}
