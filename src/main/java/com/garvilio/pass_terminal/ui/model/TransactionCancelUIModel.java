/*
 * Handles the cancel form. Its one reference field submits on the keyboard's Done action, passing
 * the text to the listener and hiding the keyboard, and invalidate refills the field from
 * FragmentTransaction.transactionId.
 */
package com.garvilio.pass_terminal.ui.model;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garvilio.pass_terminal.R;
import com.garvilio.pass_terminal.ui.fragments.FragmentTransaction;
import com.garvilio.pass_terminal.ui.util.KeyboardUtil;

/**
 * Transaction cancel
 *
 */

public class TransactionCancelUIModel implements TextView.OnEditorActionListener,
                                                FragmentTransaction.EditableProvider{

    private Activity activityContext;
    private TransactionListener transactionListener;
    private EditText editTextRef;

    public TransactionCancelUIModel(Activity activityContext, View parent){
        this.activityContext = activityContext;
        // Init view
        editTextRef = parent.findViewById(R.id.editTextCancelRef);
        init();
    }

    public TransactionCancelUIModel setTransactionListener(TransactionListener transactionListener){
        this.transactionListener = transactionListener;
        return this;
    }

    private void init(){
        editTextRef.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions return false so the system handles them; Done is consumed even when no
        // listener is set.
        if(actionId == EditorInfo.IME_ACTION_DONE){
            if(transactionListener!=null){
                transactionListener.onTransactionCancel(editTextRef.getText().toString());
            }
            // Runs whether or not a listener is present, so Done always closes the keyboard.
            KeyboardUtil.hideSoftKeyboard(activityContext);
            return true;
        }
        return false;
    }

    public void invalidate() {

        // Any exception from setting the text is printed and swallowed, leaving the field as it
        // was.
        try {
            if (FragmentTransaction.transactionId != null) {
                editTextRef.setText(FragmentTransaction.transactionId);
            } else {
                editTextRef.setText("");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public EditText provideEditable() {
        // Null makes FragmentTransaction.dispatchTouch send no touch for this form.
        return null;
    }
}
