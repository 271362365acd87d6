package com.garvilio.pass_terminal.ui.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * DialogConfirmationFactory class used to generate a {@link DialogConfirmation} object.
 */
public class DialogConfirmationFactory {
    /**
     * Enum type used to represent the handler click result: OK, YES/NO or SETTINGS/EXIT.
     */
    public enum DialogActionType {
        /**
         * OK belongs to GENERAL_OK, YES and NO to YN, SETTINGS and EXIT to SETTINGS_NETWORK.
         */
        OK, YES, NO, SETTINGS, EXIT
    }

    /**
     * Enum type used to represent the dialog type: OK, network settings or YN.
     */
    public enum DialogType {
        GENERAL_OK, SETTINGS_NETWORK, YN
    }

    private Activity context;
    private String message;
    private DialogType dialogType;
    /**
     * Holds the last built dialog so that a new build replaces it instead of stacking.
     */
    private DialogConfirmation dialogConfirmation;
    private DialogHandler dialogHandler;

    /**
     * Interface used to report the user option.
     */
    public interface DialogHandler {
        void handleClick(DialogActionType dialogActionType);
    }

    /**
     * DialogConfirmationFactory constructor.
     * @param context the context from which the warning is generated.
     */
    public DialogConfirmationFactory (@NonNull Activity context) {
        this.context = context;
    }

    /**
     * Sets the message.
     * @param message the message.
     * @return the builder stream.
     */
    public DialogConfirmationFactory withMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Sets the dialog type.
     * @param dialogType the type of dialog.
     * @return the builder stream.
     */
    public DialogConfirmationFactory withType(DialogType dialogType) {
        this.dialogType = dialogType;
        return this;
    }

    /**
     * Builds the {@link DialogConfirmation} with the given parameters.
     * If no message or type is provided, the following default values are assigned:
     *
     * <ul>
     *    <li>GENERAL_OK</li>
     *    <li>NA</li>
     * </ul>
     *
     * @param dialogHandler the reference to the dialog handler listener.
     * @return the built dialog, already shown.
     */
    public DialogConfirmation build(DialogHandler dialogHandler) {
        // A null handler is allowed; the dialog then closes on any option without reporting.
        this.dialogHandler = dialogHandler;

        //Default values
        if(message == null) {
            // Defaults are written into the fields, so they carry over to later builds on this
            // factory.
            message = "NA";
        }

        if(dialogType == null) {
            dialogType = DialogType.GENERAL_OK;
        }

        if (dialogConfirmation != null) {
            // The previous dialog fades out while the new one is already being shown.
            dialogConfirmation.dismiss();
        }
        // The constructor shows the dialog, so the returned object is already visible.
        dialogConfirmation = new DialogConfirmation(this.context, this.message, this.dialogType, this.dialogHandler);

        return this.dialogConfirmation;
    }
}
