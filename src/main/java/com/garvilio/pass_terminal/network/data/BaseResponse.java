/*
 * Shared base for server replies: nullable status flags that subclasses check in order to build a
 * readable message.
 */
package com.garvilio.pass_terminal.network.data;

public abstract class BaseResponse {

    public Boolean amountok;
    public Boolean cardok;
    public Boolean discountok;
    public Boolean loginok;
    public Boolean pinok;
    public Boolean success;
    public Boolean transactionok;

    public BaseResponse() {

    }

    public abstract String parseMessage();
}
