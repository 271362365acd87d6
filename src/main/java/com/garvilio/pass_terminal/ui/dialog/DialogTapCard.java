package com.garvilio.pass_terminal.ui.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvilio.pass_terminal.R;
import com.garvilio.pass_terminal.persistence.AppPreferences;
import com.garvilio.pass_terminal.ui.custom.ProgressLoaderInfinite;
import com.garvilio.pass_terminal.ui.util.KeyboardUtil;

/**
 * Not shown on construction; callers use show(type, price). dismiss() waits for the fade like
 * DialogConfirmation.
 */
public class DialogTapCard extends Dialog implements View.OnClickListener{
    private ValueAnimator appearance, disappearance;
    private Context context;
    private LinearLayout messageLayout;
    private TextView transactionTypeInfo, priceInfo, dismiss;
    private ProgressLoaderInfinite loader;

    public DialogTapCard(Context context) {
        /*Set style for transparent background*/
        super(context, R.style.dialogProgressAnim);
        /*No title for dialog*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /*Set view layout*/
        setContentView(R.layout.dialog_tap_card);
        /*Set dialog screen params*/
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wmlp);
        /*Set context*/
        this.context = context;
        /*Disable dimming behind the dialog*/
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        /*Clear window background*/
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        /*Set dialog non cancelable and not cancelable by touch outside*/
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        /*Init views after setting params*/
        initViews();
    }

    private void initViews() {
        /*Getting text views*/
        transactionTypeInfo = findViewById(R.id.textViewTapCardTransactionType);
        priceInfo = findViewById(R.id.textViewTapCardTransactionPrice);
        /*Get handle for linear layout alert dialog data*/
        messageLayout = findViewById(R.id.layoutDialogConfirmationContainer);
        /*Get dismiss view and set listener to it*/
        dismiss = findViewById(R.id.textViewDialogTapCardDismiss);
        dismiss.setOnClickListener(this);
        /*Get handle for progress loader*/
        loader = findViewById(R.id.loaderDialogTapCard);
        loader.setVisibility(View.VISIBLE);

        /*Setup appearance animation*/
        appearance = ValueAnimator.ofFloat(0, 1);
        appearance.setDuration(250);
        appearance.setInterpolator(new AccelerateInterpolator());
        appearance.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            /**
             *  {@inheritDoc}
             */
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                /*Setup scale and alpha*/
                messageLayout.setScaleX((Float) animation.getAnimatedValue());
                messageLayout.setScaleY((Float) animation.getAnimatedValue());
                messageLayout.setAlpha((Float) animation.getAnimatedValue());
            }
        });

        /*Setup disappearance animation*/
        disappearance = ValueAnimator.ofFloat(1, 0);
        disappearance.setDuration(250);
        disappearance.setInterpolator(new AccelerateDecelerateInterpolator());
        disappearance.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            /**
             *  {@inheritDoc}
             */
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                /*Setup alpha*/
                messageLayout.setAlpha((Float) animation.getAnimatedValue());
            }
        });

        // This listener does nothing; the real dismissal is attached on each dismiss().
        disappearance.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewDialogTapCardDismiss:
                dismiss();
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    public void show(String transactionType, String transactionPrice) {
        this.transactionTypeInfo.setText(transactionType);
        // The price text is the given string followed by the stored currency name, for example
        // "12.50 EUR".
        this.priceInfo.setText(transactionPrice + " " + AppPreferences.getCurrency().name());
        show();
    }

    @Override
    public void show() {
        // A fade still running from dismiss() ends now, so that its end closes the old window and
        // not this one
        disappearance.cancel();
        super.show();
        appearance.start();
        loader.setVisibility(View.VISIBLE);
        // The context must be an Activity, or this cast throws.
        KeyboardUtil.hideSoftKeyboard((Activity) context);
    }

    @Override
    public void dismiss() {
        // The loader is hidden at once, and the window is removed only after the 250 ms fade.
        loader.setVisibility(View.INVISIBLE);
        /*Dismiss the dialog only after the end of the disappearance animation*/
        disappearance.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each dismiss() adds its own listener; it ends with its fade
                animation.removeListener(this);
                try {
                    DialogTapCard.super.dismiss();
                } catch (IllegalArgumentException exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        disappearance.start();
    }

    @Override
    public void cancel() {
        dismiss();
    }
}
