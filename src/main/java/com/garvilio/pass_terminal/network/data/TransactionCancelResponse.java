/*
 * Reply to a cancel request, carrying the transaction id. Its message checks login, then the
 * transaction flag, each failing only on an explicit false.
 */
package com.garvilio.pass_terminal.network.data;

public class TransactionCancelResponse extends BaseResponse {

    public String transactionid;

    @Override
    public String parseMessage() {
        if (loginok != null && loginok == false) {
            return "UAC incorrect";
        } else if (transactionok != null && transactionok == false) {
            return "Transaction failed";
        } else {
            return "Success";
        }
    }
}
