package com.garvilio.pass_terminal.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garvilio.pass_terminal.R;
import com.garvilio.pass_terminal.ui.custom.ProgressLoaderInfinite;

/**
 * Represents a progress dialog wheel displayed in loading processes.
 */
public class ProgressDialog extends Dialog implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener {
    private ProgressLoaderInfinite progressLoader;

    /**
     * ProgressDialog constructor.
     * @param context context from which the progress dialog is required.
     */
    ProgressDialog(Context context) {
        /*Set style for transparent background*/
        super(context, R.style.dialogProgressAnim);
        /*No title for dialog*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /*Set view layout*/
        setContentView(R.layout.dialog_progress);
        /*Init views after setting params*/
        initViews();
        /*Set dialog screen params*/
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        // Full-screen transparent window, as in the other dialogs.
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wmlp);
        /*Disable dimming behind the dialog*/
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        /*Clear window background (fully transparent white)*/
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        /*Set listeners for dialog*/
        this.setOnShowListener(this);
        this.setOnDismissListener(this);
        /*Set dialog non cancelable and not cancelable by touch outside*/
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initViews() {
        progressLoader = findViewById(R.id.progressLoaderInfinite);
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        progressLoader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        progressLoader.setVisibility(View.GONE);
    }
}
