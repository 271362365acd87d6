/*
 * Payer details returned with a payment, including balance and full name.
 */
package com.garvilio.pass_terminal.network.data.transaction_pay;

public class User {

    public String jmbg;
    public Double balance;
    public String fullname;
}
