/*
 * Discount list reply. Its message reports a login failure first, then an absent or empty map, and
 * otherwise success. Only an explicit false counts as failure.
 */
package com.garvilio.pass_terminal.network.data;

import java.util.Map;

public class DiscountsResponse extends BaseResponse {

    public Map<Integer/*discount id*/, String/*discount name/description*/> discounts;

    @Override
    public String parseMessage() {
        if (loginok != null && loginok == false) {
            return "UAC incorrect";
        } else if (discounts == null || discounts.size() == 0) {
            return "No discounts available";
        } else {
            return "Success";
        }
    }
}
