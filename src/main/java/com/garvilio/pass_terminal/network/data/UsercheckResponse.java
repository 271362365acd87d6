/*
 * Login-check reply holding partner name, country code and PIN limit. Its message only separates a
 * rejected login from success.
 */
package com.garvilio.pass_terminal.network.data;

public class UsercheckResponse extends BaseResponse {

    public int pin_limit;
    public String partner_name;
    public String country_code;

    @Override
    public String parseMessage() {
        if (loginok != null && loginok == false) {
            return "UAC incorrect";
        } else {
            return "Success";
        }
    }
}
