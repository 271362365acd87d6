/*
 * Handles the voucher form, which has a price field and a PIN field. The constructor shows the
 * configured currency code, a watcher copies each parsable price into
 * FragmentTransaction.uniPrice, and the Done action on the PIN field sends the price and PIN texts
 * to the listener. FragmentTransaction reads and clears the PIN through getPin and invalidatePin.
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
 * Transaction voucher event
 *
 */

public class TransactionVoucherUIModel implements TextView.OnEditorActionListener,
                                                    FragmentTransaction.EditableProvider{

    private Activity activityContext;
    private TransactionListener transactionListener;
    private EditText editTextPrice;
    private EditText editTextPin;
    private TextView currency;

    public TransactionVoucherUIModel(Activity activityContext, View parent){
        this.activityContext = activityContext;
        // Init view
        editTextPrice = parent.findViewById(R.id.editTextVoucherPrice);
        editTextPin = parent.findViewById(R.id.editTextVoucherPin);
        // Init currency amount view & text restriction
        this.currency = parent.findViewById(R.id.textViewVoucherCurrency);
        Currency currency = AppPreferences.getCurrency();
        // NONE yields an empty label; any other constant shows its code.
        this.currency.setText(currency == Currency.NONE ? "" : currency.name());
        init();
    }

    public TransactionVoucherUIModel setTransactionListener(TransactionListener transactionListener){
        this.transactionListener = transactionListener;
        return this;
    }

    private void init(){
        // Submission is tied to the PIN field, so Done on the price field never reaches
        // onEditorAction.
        editTextPin.setOnEditorActionListener(this);
        editTextPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    // Unparsable text, including the empty string, throws and is caught, so
                    // uniPrice keeps its previous value.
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
                // Both texts go out unchanged, with no parsing or checks here.
                transactionListener.onTransactionVoucher(editTextPrice.getText().toString(), editTextPin.getText().toString());
            }
            return true;
        }
        return false;
    }

    public void invalidate(){

        // Exceptions while clearing are printed and swallowed; clearing the price does not reset
        // uniPrice because empty text fails to parse.
        try {
            editTextPrice.setText("");
            editTextPin.setText("");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getPin(){
        return editTextPin.getText().toString();
    }

    public void invalidatePin(){
        editTextPin.setText("");
    }

    @Override
    public EditText provideEditable() {
        // The PIN field, not the price field, is what dispatchTouch touches for the voucher form.
        return editTextPin;
    }

}
