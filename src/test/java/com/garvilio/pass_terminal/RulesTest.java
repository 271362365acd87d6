/*
 * Checks three of the app's rules without going through the UI. The first is how the request hash
 * is built from the parameters and the stored password. The second is which message each server
 * response gives when one of its checks fails. The third is how a transaction id is put together
 * from the type, the clock and the UAC.
 */
package com.garvilio.pass_terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvilio.pass_terminal.network.URLParams;
import com.garvilio.pass_terminal.network.data.DiscountsResponse;
import com.garvilio.pass_terminal.network.data.TransactionCancelResponse;
import com.garvilio.pass_terminal.network.data.TransactionRecordResponse;
import com.garvilio.pass_terminal.network.data.transaction_pay.TransactionPayResponse;
import com.garvilio.pass_terminal.persistence.AppPreferences;
import com.garvilio.pass_terminal.persistence.HashGenerator;
import com.garvilio.pass_terminal.persistence.TransactionIdGenerator;
import com.garvilio.pass_terminal.ui.model.TRANSACTION_TYPE;

import org.apache.commons.codec.digest.DigestUtils;
import org.joda.time.DateTime;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RulesTest extends AppTestBase {

    @Test
    public void hashJoinsTheValuesInParameterOrderThenTheMd5OfThePassword() {
        Map<URLParams, String> params = new HashMap<>();
        params.put(URLParams.PARAM_USERNAME, "u");
        params.put(URLParams.PARAM_PRICE, "2.0");
        params.put(URLParams.PARAM_ACTION, "a");
        params.put(URLParams.PARAM_CARD_ID, "c");
        PassApp.getInstance().setPassword("secret");
        // The values are joined in parameter order: action a, card c, price 2.0 and username u
        // give ac2.0u. The MD5 hex of the password is appended, and the result is SHA-1 hashed.
        assertEquals(DigestUtils.sha1Hex("ac2.0u" + DigestUtils.md5Hex("secret")), HashGenerator.getHash(params));
        PassApp.getInstance().setPassword(null);
        // Without a password no hash is made at all.
        assertNull(HashGenerator.getHash(params));
    }

    @Test
    public void responsesReportTheFirstFailedCheck() {
        TransactionPayResponse pay = new TransactionPayResponse();
        assertEquals("Success", pay.parseMessage());
        String[] messages = {"Transaction not successful", "Incorrect PIN", "Card is not valid", "Amount not ok",
                "Discount is not vaid", "UAC incorrect"};
        for (int failed = 0; failed < messages.length; failed++) {
            // Each round sets exactly one check to false and leaves the others null, so the
            // expected message also shows that an unset check does not count as failed. loginok
            // stays true except in the last round.
            Boolean[] checks = new Boolean[6];
            checks[failed] = false;
            pay.transactionok = checks[0];
            pay.pinok = checks[1];
            pay.cardok = checks[2];
            pay.amountok = checks[3];
            pay.discountok = checks[4];
            pay.loginok = failed == 5 ? Boolean.FALSE : Boolean.TRUE;
            assertEquals(messages[failed], pay.parseMessage());
        }
        TransactionRecordResponse record = new TransactionRecordResponse();
        record.cardok = false;
        record.transactionok = false;
        // With both the card and the transaction check failed, the card message wins.
        assertEquals("Card is not valid", record.parseMessage());

        TransactionCancelResponse cancel = new TransactionCancelResponse();
        cancel.transactionok = false;
        assertEquals("Transaction failed", cancel.parseMessage());

        DiscountsResponse discounts = new DiscountsResponse();
        assertEquals("No discounts available", discounts.parseMessage());
        discounts.discounts = Collections.singletonMap(1, "d");
        assertEquals("Success", discounts.parseMessage());
        // A failed login outranks the discounts being present.
        discounts.loginok = false;
        assertEquals("UAC incorrect", discounts.parseMessage());
    }

    @Test
    public void transactionIdIsTheTypeCodeTheTimeAndTheUacsLastSixCharacters() {
        AppPreferences.setUAC("UAC-4711-100200");
        String[] codes = {"10", "20", "11", "70"};
        for (TRANSACTION_TYPE type : TRANSACTION_TYPE.values()) {
            String before = DateTime.now().toString("yyMMddHHmm");
            String id = TransactionIdGenerator.getTransactionId(type);
            // For this UAC the id is the type's two-digit code, picked by ordinal, then twelve
            // digits of time, then 100200, the UAC's last six characters.
            assertTrue(id, id.matches(codes[type.ordinal()] + "\\d{12}100200"));
            // The time part may not be earlier than the minute read just before the call.
            assertTrue(id, id.substring(2, 14).compareTo(before) >= 0);
        }
    }
}
