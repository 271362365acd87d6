package com.garvilio.pass_terminal.persistence;

import com.garvilio.pass_terminal.ui.model.TRANSACTION_TYPE;

import org.joda.time.DateTime;

/**
 * Generates Transaction ID from last 6 characters of the UAC, current date of the terminal device
 * and a code specific for each transaction type.
 */
public class TransactionIdGenerator {

    public static String getTransactionId(TRANSACTION_TYPE transactionType) {

        String uac = AppPreferences.getUAC();
        String transactionID = "";

        switch (transactionType) {

            case RECORD:
                transactionID += "10";
                break;

            case ID_RECORD:
                transactionID += "11";
                break;

            case VOUCHER:
                transactionID += "20";
                break;

            case CANCEL:
                transactionID += "70";
                break;

        }

        DateTime dateTime = DateTime.now();
        transactionID += dateTime.toString("yyMMddHHmmss");

        String subUAC = uac.substring(uac.length() - 6);
        transactionID += subUAC;

        System.out.println("TransactionIdGenerator.getTransactionId: " + transactionID);

        return transactionID;
    }
}
