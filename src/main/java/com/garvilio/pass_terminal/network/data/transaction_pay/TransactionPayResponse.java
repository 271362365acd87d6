/*
 * Reply to a payment, carrying the paying user and the transaction id. Its message walks login,
 * discount, amount, card, PIN and transaction flags in that fixed order and returns the text for
 * the first one that is explicitly false. Null flags are passed over, so success comes back only
 * when none is false.
 */
package com.garvilio.pass_terminal.network.data.transaction_pay;

import com.garvilio.pass_terminal.network.data.BaseResponse;

public class TransactionPayResponse extends BaseResponse {

    public User user;
    public String transactionid;

    @Override
    public String parseMessage() {
        if (loginok != null && loginok == false) {
            return "UAC incorrect";
        } else if (discountok != null && discountok == false) {
            return "Discount is not vaid";
        } else if (amountok != null && amountok == false) {
            return "Amount not ok";
        } else if (cardok != null && cardok== false) {
            return "Card is not valid";
        } else if (pinok!= null && pinok == false) {
            return "Incorrect PIN";
        } else if (transactionok != null && transactionok == false) {
            return "Transaction not successful";
        } else {
            return "Success";
        }
    }
}
