/*
 * Lists the query parameter names used by the JSON routines, each constant carrying its wire key,
 * and supplies a comparator that orders constants by their position in the declaration.
 */
package com.garvilio.pass_terminal.network;

import java.util.Comparator;

public enum URLParams {
    // General
    PARAM_ACTION("action"),

    // Data
    PARAM_CARD_ID("cardid"),
    PARAM_DISCOUNT_ID("discountid"),
    PARAM_HASH("hash"),
    PARAM_IS_RECORD("isrecord"),
    PARAM_PIN("pin"),
    PARAM_PRICE("price"),
    PARAM_TRANSACTION_ID("transactionid"),
    PARAM_USER_ID("userid"),
    PARAM_USERNAME("username");

    private String key;

    private URLParams(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    public static class URLParamsComparator implements Comparator<URLParams> {
        @Override
        public int compare(URLParams x, URLParams y) {
            // Works the same as comparing the ordinals numerically, so PARAM_HASH sorts before
            // PARAM_PIN.
            return x.ordinal() < y.ordinal() ? -1 : x.ordinal() > y.ordinal() ? 1 : 0;
        }
    }
}
