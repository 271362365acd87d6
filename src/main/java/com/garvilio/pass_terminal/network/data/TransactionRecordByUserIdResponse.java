/*
 * Reply to recording a transaction by user, with the transaction id and a user flag. The message
 * reports the first explicit false among login, discount, amount, user and transaction flags. Null
 * flags are skipped, so a reply with no flags reads as success.
 */
package com.garvilio.pass_terminal.network.data;

public class TransactionRecordByUserIdResponse extends BaseResponse {

    public String transactionid;
    public Boolean userok;

    @Override
    public String parseMessage() {
        if (loginok != null && loginok == false) {
            return "UAC incorrect";
        } else if (discountok != null && discountok == false) {
            return "Discount is not vaid";
        } else if (amountok != null && amountok == false) {
            return "Amount not ok";
        } else if (userok != null && userok == false) {
            return "User is not valid";
        } else if (transactionok != null && transactionok == false) {
            return "Transaction not successful";
        } else {
            return "Success";
        }
    }
}
