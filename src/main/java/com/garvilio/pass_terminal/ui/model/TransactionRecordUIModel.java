/*
 * Handles the record form, which has a single price field. The constructor shows the configured
 * currency code, and a watcher copies each parsable price into FragmentTransaction.uniPrice. The
 * Done action on that same field sends its text to the listener's onTransactionRecord.
 */
package com.garvilio.pass_terminal.ui.model;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garvilio.pass_terminal.R;
import com.garvilio.pass_terminal.persistence.AppPreferences;
import com.garvilio.pass_terminal.ui.fragments.FragmentTransaction;

/**
 * Transaction record view
 *
 */

public class TransactionRecordUIModel implements TextView.OnEditorActionListener,
                                                FragmentTransaction.EditableProvider{

    private Activity activityContext;
    private TransactionListener transactionListener;
    private EditText editTextPrice;
    private TextView currency;


    public TransactionRecordUIModel(Activity activityContext, View parent){
        this.activityContext = activityContext;
        // Init view
        editTextPrice = parent.findViewById(R.id.editTextRecordPrice);
        // Init currency amount view & text restriction
        this.currency = parent.findViewById(R.id.textViewRecordCurrency);
        Currency currency = AppPreferences.getCurrency();
        // NONE leaves the currency label empty; any other value shows its code, such as EUR.
        this.currency.setText(currency == Currency.NONE ? "" : currency.name());
        init();
    }

    public TransactionRecordUIModel setTransactionListener(TransactionListener transactionListener){
        this.transactionListener = transactionListener;
        return this;
    }

    private void init(){
        // The price field both feeds uniPrice and submits, since it is the form's only input.
        editTextPrice.setOnEditorActionListener(this);

        editTextPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    // Runs on every edit: typing "1", "12" and "12.5" sets uniPrice to 1.0, 12.0
                    // and 12.5. Text that fails to parse, such as "" or "12,5", throws and is
                    // caught, leaving the previous value.
                    FragmentTransaction.uniPrice = Double.valueOf(s.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true for Done even with no listener, so the action is consumed; unlike the
        // cancel form, the keyboard is not hidden here.
        if(actionId == EditorInfo.IME_ACTION_DONE){
            if(transactionListener!=null){
                transactionListener.onTransactionRecord(editTextPrice.getText().toString());
            }
            return true;
        }
        return false;
    }
    public void invalidate(){
        // Clearing fires the watcher with empty text, which does not reset uniPrice.
        if(editTextPrice!=null){
            editTextPrice.setText("");
        }
    }

    @Override
    public EditText provideEditable() {
        return editTextPrice;
    }

}
