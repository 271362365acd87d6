/*
 * Receives each submitted form, with the price and other values passed as the raw typed text.
 */
package com.garvilio.pass_terminal.ui.model;

/**
 * Transaction events listener
 *
 */

public interface TransactionListener {

    void onTransactionRecord(String price);
    void onTransactionVoucher(String price, String voucher);
    void onTransactionIdRecord(String price, String id);
    void onTransactionCancel(String ref);

}
