/*
 * Names the four transaction forms and maps each to a string resource for its label;
 * FragmentTransaction passes a type by ordinal, so the order of the constants matters.
 */
package com.garvilio.pass_terminal.ui.model;

import android.content.Context;

import com.garvilio.pass_terminal.R;

/**
 * Transaction type
 *
 */

public enum TRANSACTION_TYPE {

    RECORD(R.string.transaction_record),
    VOUCHER(R.string.transaction_voucher),
    ID_RECORD(R.string.transaction_id_record),
    CANCEL(R.string.transaction_cancel);

    int labelResId;

    private TRANSACTION_TYPE(int labelResId){
        this.labelResId = labelResId;
    }

    /**
     * A null context yields "-".
     */
    public String getLabel(Context context){
        return context == null ? "-" : context.getResources().getString(labelResId);
    }


}
