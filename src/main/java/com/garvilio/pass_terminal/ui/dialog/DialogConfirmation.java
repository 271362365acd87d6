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

import java.util.Timer;
import java.util.TimerTask;

/**
 * Represents a general confirmation dialog having either:
 *      - two options (YES/NO or SETTINGS/EXIT)
 *      - a single OK option
 */
public class DialogConfirmation extends Dialog implements View.OnClickListener {
    /**
     * appearance scales and fades the message layout in from 0 to 1; disappearance only fades it
     * out, and the real window dismissal waits for its end.
     */
    private ValueAnimator appearance, disappearance;
    private Context context;
    private DialogConfirmationFactory.DialogType dialogType;
    private DialogConfirmationFactory.DialogActionType actionType;
    private DialogConfirmationFactory.DialogHandler dialogHandler;
    private String message;
    private LinearLayout messageLayout, twoButtonHolder;
    private TextView textViewMessage, singleOption, upperOption, lowerOption;
    /**
     * Seconds left before a GENERAL_OK dialog clicks itself; the first tick shows 5, so the auto
     * click lands about 6 seconds after show.
     */
    private int dismissCnt = 6;
    /**
     * The GENERAL_OK countdown; dismiss() stops it, so an answered dialog reports its action once.
     */
    private Timer timer;

    /**
     * Package private so dialogs are made through DialogConfirmationFactory; the constructor both
     * builds and shows the dialog.
     */
    DialogConfirmation(Context context, String message, DialogConfirmationFactory.DialogType dialogType,
                       DialogConfirmationFactory.DialogHandler dialogHandler) {
        /*Set style for transparent background*/
        super(context, R.style.dialogProgressAnim);
        /*No title for dialog*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /*Set view layout*/
        setContentView(R.layout.dialog_confirmation);
        /*Set dialog screen params*/
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        // MATCH_PARENT on both axes makes the transparent window cover the whole screen, so
        // touches outside the message layout never reach views behind it.
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wmlp);
        /*Setup message*/
        this.message = message;
        /*Setup dialog type*/
        this.dialogType = dialogType;
        /*Set dialog handler*/
        this.dialogHandler = dialogHandler;
        /*Setup context*/
        this.context = context;
        /*Disable dimming behind the dialog*/
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        /*Clear window background*/
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        /*Set dialog non cancelable and not cancelable by touch outside*/
        setCanceledOnTouchOutside(false);
        // With cancel disabled, the only ways out are the option buttons or the GENERAL_OK
        // countdown.
        setCancelable(false);
        /*Init views after setting params*/
        initViews();
        /*Show dialog after initialization*/
        try {
            // show() runs after initViews() because it starts animators and reads singleOption,
            // which initViews() creates.
            show();
        } catch (Exception e) {
            // show() can throw when the owning activity is finishing; the exception is only logged
            // and the dialog stays unshown.
            e.printStackTrace();
        }
    }

    private void initViews() {
        /*Get handle for linear layout alert dialog data*/
        messageLayout = findViewById(R.id.layoutDialogConfirmationContainer);
        /*Get handle for text view message*/
        textViewMessage = findViewById(R.id.textViewConfirmationMessage);
        /*Get handle for linear layout containing the two options */
        twoButtonHolder = findViewById(R.id.layoutAlertDialogTwoButtonsHolder);
        /*Get handle for both option*/
        upperOption = findViewById(R.id.textViewConfirmationUpperOpt);
        /*Set listener on it*/
        upperOption.setOnClickListener(this);
        /*Same for lower option*/
        lowerOption = findViewById(R.id.textViewConfirmationLowerOpt);
        /*Set listener on it*/
        lowerOption.setOnClickListener(this);
        /*Get handle for a single option*/
        singleOption = findViewById(R.id.textViewConfirmationSingleOption);
        /*Set listener on it*/
        singleOption.setOnClickListener(this);

        /*Set message*/
        textViewMessage.setText(message);
        /*Setup options according to the dialog type*/
        switch (dialogType) {
            /*If is general dialog with single option*/
            case GENERAL_OK:
                /*Hide two button holder layout*/
                twoButtonHolder.setVisibility(View.GONE);
                /*Set single option visible and add the default text to it*/
                singleOption.setVisibility(View.VISIBLE);
                // GENERAL_OK has a single option, so only the OK action can be reported for it.
                singleOption.setText(this.context.getResources().getString(R.string.okay));
                break;
            /*If is a yes/no*/
            case YN:
                /*Show two button holder layout*/
                twoButtonHolder.setVisibility(View.VISIBLE);
                /*Set single option not visible*/
                singleOption.setVisibility(View.GONE);
                /*Setup the two text views*/
                upperOption.setText(this.context.getResources().getString(R.string.yes));
                lowerOption.setText(this.context.getResources().getString(R.string.no));
                break;
            /*If is a network settings*/
            case SETTINGS_NETWORK:
                /*Show two button holder layout*/
                twoButtonHolder.setVisibility(View.VISIBLE);
                /*Set single option not visible*/
                singleOption.setVisibility(View.GONE);
                /*Setup the two text views*/
                upperOption.setText(this.context.getResources().getString(R.string.settings));
                lowerOption.setText(this.context.getResources().getString(R.string.exit));
                break;
        }

        /*Setup appearance animation*/
        appearance = ValueAnimator.ofFloat(0, 1);
        // Both animations last 250 ms, so a handler sees the chosen action about a quarter second
        // after the click.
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
        /*Report the chosen action to the handler only after the end of the disappearance animation*/
        disappearance.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // actionType stays null when no button mapping matched, and then the handler is
                // not called at all.
                if (dialogHandler != null && actionType != null) {
                    dialogHandler.handleClick(actionType);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * The action is stored first and reported later by the disappearance end listener, so the
     * handler runs after the fade, not during the click.
     */
    @Override
    public void onClick(View view) {
        /*If there is no handler*/
        if (dialogHandler == null) {
            // With no handler there is nothing to report, so the dialog just fades out.
            dismiss();
        /*If there is one*/
        } else {
            switch (view.getId()) {
                /*If the single option was pressed*/
                case R.id.textViewConfirmationSingleOption:
                    /*Set the action as OK*/
                    this.actionType = DialogConfirmationFactory.DialogActionType.OK;
                    break;
                /*If the upper option was pressed*/
                case R.id.textViewConfirmationUpperOpt:
                    // The nested switch has no GENERAL_OK case, so upper or lower clicks on that
                    // type leave actionType unchanged.
                    switch (this.dialogType) {
                        /*If is a yn*/
                        case YN:
                            /*Set the action as yes*/
                            this.actionType = DialogConfirmationFactory.DialogActionType.YES;
                            break;
                        /*If is a network settings*/
                        case SETTINGS_NETWORK:
                            /*Set the action as settings*/
                            this.actionType = DialogConfirmationFactory.DialogActionType.SETTINGS;
                    }
                    break;
                /*If the lower option was pressed*/
                case R.id.textViewConfirmationLowerOpt:
                    switch (this.dialogType) {
                        /*If is a yn*/
                        case YN:
                            /*Set the action as no*/
                            this.actionType = DialogConfirmationFactory.DialogActionType.NO;
                            break;
                        /*If is a network settings*/
                        case SETTINGS_NETWORK:
                            /*Set the action as exit*/
                            this.actionType = DialogConfirmationFactory.DialogActionType.EXIT;
                    }
                    break;
            }
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // The appearance animation starts after super.show() so the layout is attached when
        // scaling begins.
        appearance.start();

        /*Start timer for dismiss*/
        if (dialogType == DialogConfirmationFactory.DialogType.GENERAL_OK) {
            // Only GENERAL_OK dialogs count down; YN and SETTINGS_NETWORK wait for the user.
            final String okayMsg = context.getResources().getString(R.string.okay);
            // The Timer thread cannot touch views, so each tick posts its work to the UI thread;
            // the context must therefore be an Activity.
            timer = new Timer();
            // First tick after 1000 ms, then every 1000 ms; at dismissCnt 0 it calls
            // onClick(singleOption), which reports OK, unless the dialog was answered before.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                @SuppressLint("SetTextI18n")
                public void run() {
                    /*Need to run on UI thread*/
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            /*Decrement cnt*/
                            dismissCnt--;
                            /*Show on button*/
                            singleOption.setText(okayMsg + " " + "(" + String.valueOf(dismissCnt) + ")");
                            /*Check if time expired*/
                            if (dismissCnt <= 0) {
                                /*Dismiss dialog*/
                                onClick(singleOption);
                                /*Stop timer*/
                                cancel();
                            }
                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    /**
     * Every call adds one more end listener to the shared animator, so a second dismiss makes each
     * end run super.dismiss() again.
     */
    @Override
    public void dismiss() {
        /*Stop the countdown once the dialog is answered*/
        if (timer != null) {
            timer.cancel();
        }
        /*Dismiss the dialog only after the end of the disappearance animation*/
        disappearance.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // Window removal can throw IllegalArgumentException if the window is already
                    // detached; it is caught so the animation end does not crash.
                    DialogConfirmation.super.dismiss();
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
        // Cancel goes through the same animated path as dismiss.
        dismiss();
    }
}
