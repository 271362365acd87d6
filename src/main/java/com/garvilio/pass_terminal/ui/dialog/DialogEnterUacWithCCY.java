/*
 * A full-screen dialog that shows itself as soon as it is built and collects a UAC and a currency,
 * chosen from a spinner that lists every Currency constant by name. The spinner's selection is
 * kept in the currency field. Either button dismisses the dialog and then passes the outcome to
 * the subclass through onUACAction: cancel reports nulls with false, and confirm reports the typed
 * text and the kept currency with true.
 */
package com.garvilio.pass_terminal.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvilio.pass_terminal.R;
import com.garvilio.pass_terminal.ui.model.Currency;

import java.util.ArrayList;
import java.util.List;

public abstract class DialogEnterUacWithCCY extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private EditText editTextUAC;
    private final Context context;
    private TextView textViewCancel, textViewConfirm;
    private Spinner spinnerCCY;
    private ArrayAdapter<String> spinnerAdapter;
    /**
     * Starts as NONE and stays NONE until the spinner reports a selection; onNothingSelected sets
     * it back to NONE.
     */
    private Currency currency = Currency.NONE;

    public DialogEnterUacWithCCY(Context context) {
        super(context);
        /*No title for dialog*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /*Set view layout*/
        setContentView(R.layout.dialog_uac);
        /*Set dialog screen params*/
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wmlp);
        /*Disable dimming behind the dialog*/
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        /*Clear window background*/
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        /*Set dialog non cancelable and not cancelable by touch outside*/
        setCanceledOnTouchOutside(false);
        // With both flags off, neither the back key nor a touch outside closes the dialog, so only
        // the two buttons in onClick end it.
        setCancelable(false);
        /*Setup context*/
        this.context = context;
        /*Init dialog views*/
        initViews();
        /*Show dialog*/
        show();
    }

    /**
     * The context must be assigned before this runs, because the spinner adapter is built from it.
     */
    private void initViews() {
        editTextUAC = findViewById(R.id.editTextDialogUAC);
        editTextUAC.setSingleLine();

        textViewCancel = findViewById(R.id.textViewDialogUACCancel);
        textViewConfirm = findViewById(R.id.textViewDialogUACConfirm);

        textViewCancel.setOnClickListener(this);
        textViewConfirm.setOnClickListener(this);

        spinnerCCY = findViewById(R.id.spinnerDialogUACCCY);

        spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, getFormattedCurrencies());
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCCY.setAdapter(spinnerAdapter);
        spinnerCCY.setOnItemSelectedListener(this);
    }

    /*Names of all currencies, in declaration order, for the spinner*/
    private List<String> getFormattedCurrencies() {
        List<String> currenciesFormatted = new ArrayList<>();

        // Each name is added at its enum ordinal, so spinner position i always names
        // Currency.values()[i]. For example, position 0 is the first declared constant.
        for (int index = 0; index != Currency.values().length; index++) {
            currenciesFormatted.add(Currency.values()[index].name());
        }

        return currenciesFormatted;
    }

    /**
     * Runs right after dismiss() on either button. On confirm, uac is the raw text and may be
     * empty, and selectedCurrency is whatever the spinner last reported.
     */
    public abstract void onUACAction(String uac, Currency selectedCurrency, boolean confirmed);

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewDialogUACCancel:
                dismiss();
                onUACAction(null, null,false);
                break;
            case R.id.textViewDialogUACConfirm:
                dismiss();
                onUACAction(editTextUAC.getText().toString(), currency, true);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The position maps straight to a constant because getFormattedCurrencies lists the names
        // in values() order.
        currency = Currency.values()[i];
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        currency = Currency.NONE;
    }
}
