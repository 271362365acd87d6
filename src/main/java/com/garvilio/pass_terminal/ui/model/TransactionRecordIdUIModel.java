/*
 * Handles the ID record form, which has a price field and a user ID field. The constructor shows
 * the configured currency code, a watcher copies each parsable price into
 * FragmentTransaction.uniPrice, and the Done action on the ID field sends both texts to the
 * listener. FragmentTransaction reads and clears the ID through getUserId and invalidateUserId.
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
 * Transaction record ID view
 *
 */

public class TransactionRecordIdUIModel implements TextView.OnEditorActionListener,
                                                    FragmentTransaction.EditableProvider{

    private Activity activityContext;
    private TransactionListener transactionListener;
    private EditText editTextPrice;
    private EditText editTextId;
    private boolean formatEdit = false;
    private TextView currency;

    public TransactionRecordIdUIModel(Activity activityContext, View parent){
        this.activityContext = activityContext;
        // Init view
        editTextPrice = parent.findViewById(R.id.editTextRecordIdPrice);
        editTextId = parent.findViewById(R.id.editTextRecordId);
        // Init currency amount view & text restriction
        this.currency = parent.findViewById(R.id.textViewRecordIdCurrency);
        // NONE shows an empty label rather than the literal constant name.
        Currency currency = AppPreferences.getCurrency();
        this.currency.setText(currency == Currency.NONE ? "" : currency.name());
        init();
    }

    public TransactionRecordIdUIModel setTransactionListener(TransactionListener transactionListener){
        this.transactionListener = transactionListener;
        return this;
    }

    private void init(){
        // Only the ID field submits; the price field has no editor action listener here.
        editTextId.setOnEditorActionListener(this);
        editTextPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    // Text that Double.valueOf rejects, such as "" or "1,5", throws and is caught,
                    // so uniPrice keeps its last value; "12.50" sets it to 12.5.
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
        if(actionId == EditorInfo.IME_ACTION_DONE){
            if(transactionListener!=null){
                // Both values are passed as raw text; nothing here checks that the price parses.
                transactionListener.onTransactionIdRecord(editTextPrice.getText().toString(), editTextId.getText().toString());
            }
            return true;
        }
        return false;
    }

    public void invalidate(){
        try {

            // Clearing the price fires the watcher with "", which fails to parse, so the shared
            // uniPrice is not reset.
            editTextPrice.setText("");
            editTextId.setText("");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getUserId(){
        return editTextId.getText().toString();
    }

    public void invalidateUserId(){
        editTextId.setText("");
    }

    @Override
    public EditText provideEditable() {
        // The price field is the one dispatchTouch touches for this form.
        return editTextPrice;
    }

}
