/*
 * Lists the currencies a terminal can be set to, each with a display name; the UI models show the
 * constant's code via name() and show nothing for NONE.
 */
package com.garvilio.pass_terminal.ui.model;

public enum Currency {

    NONE("None"),
    ALL("Albanian Lek"),
    AUD("Australian Dollar"),
    BYR("Belarussian Ruble"),
    BAM("Marka"),
    BGN("Bulgarian Lev"),
    CAD("Canadian Dollar"),
    HRK("Croatian Kuna"),
    CZK("Czech Koruna"),
    GEL("Georgian Lari"),
    EUR("Euro"),
    HUF("Hungarian Forint"),
    MKD("Denar"),
    PLN("Polish Zloty"),
    RON("Romanian New Leu"),
    RUB("Russian Ruble"),
    RSD("Dinar"),
    CHF("Swiss Franc"),
    UAH("Ukraine Hryvnia"),
    USD("US Dollar");

    private String CCYName;

    private Currency(String CCYName){
        this.CCYName = CCYName;
    }

    public String getCCYName(){
        return CCYName;
    }

}
