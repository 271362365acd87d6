/*
 * Runs each kind of transaction end to end through Home after login: typing into a form, the
 * tap-card dialog, an NFC tag delivered as a new intent, and the result dialog, all against the
 * server replacement. The helpers cardPurchase, voucherPayment and cancelLast each capture the
 * dialog showing before their step, so nextMessage waits for a newer one. Besides the result
 * messages, the tests check the lines the app adds to Home's log view and the tab-separated lines
 * the server records.
 */
package com.garvilio.pass_terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

public class TransactionTest extends AppTestBase {

    private static String text(Dialog dialog, int id) {
        return ((TextView) find(dialog, id)).getText().toString();
    }

    /** A purchase of the given price with the card {@link #CARD}; returns the result message. */
    private String cardPurchase(String price) throws Exception {
        // Done on the only field submits the purchase and opens the tap-card dialog, which is
        // captured so the result dialog can be told apart from it.
        page(0);
        type(R.id.editTextRecordPrice, price, true);
        Dialog tapCard = dialogOf(home);
        tapCard(CARD);
        return nextMessage(home, tapCard);
    }

    private String voucherPayment(String price, String pin) throws Exception {
        page(1);
        type(R.id.editTextVoucherPrice, price, false);
        type(R.id.editTextVoucherPin, pin, true);
        Dialog tapCard = dialogOf(home);
        tapCard(CARD);
        return nextMessage(home, tapCard);
    }

    private String cancelLast() throws Exception {
        // The latest dialog is taken before paging to the cancel form, whose reference field is
        // submitted with Done just as it was filled in.
        Dialog previous = dialogOf(home);
        page(3);
        EditText reference = currentForm().findViewById(R.id.editTextCancelRef);
        reference.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return nextMessage(home, previous);
    }

    @Test
    public void cardPurchaseShowsTheTapDialogThenTheResultAndLogsIt() throws Exception {
        login();
        page(0);
        type(R.id.editTextRecordPrice, "12.5", true);
        Dialog tapCard = dialogOf(home);
        assertTrue(tapCard.isShowing());
        assertEquals("Purchase", text(tapCard, R.id.textViewTapCardTransactionType));
        // The tap dialog echoes the price exactly as typed.
        assertEquals("12.5 EUR", text(tapCard, R.id.textViewTapCardTransactionPrice));
        // Dismissed and asked for again before its fade ends, the tap dialog stays
        find(tapCard, R.id.textViewDialogTapCardDismiss).performClick();
        type(R.id.editTextRecordPrice, "12.5", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(tapCard.isShowing());
        tapCard(CARD);
        assertEquals("Success", nextMessage(home, tapCard));
        String log = logText();
        // Each day's entries start under a date header ending in a colon and a newline.
        assertTrue(log, log.startsWith(DateTime.now().toString("dd.MM.yyyy") + ":\n"));
        // The log formats the price with two decimals, 12.50, and shows the card id as one decimal
        // number: bytes 1, 2, 3, 4 read least significant first give 1 + 2·256 + 3·65536 +
        // 4·16777216 = 67305985.
        assertTrue(log, log.matches("(?s).*: OK, Purchase, TR ID: 10\\d{12}100200, 12.50 EUR, Card ID: 67305985\n.*"));

        // Rotated, Home takes the next purchase, and OK on its result clears the price
        homeController.recreate();
        // recreate() replaces the activity instance, so the new one is fetched from the controller
        // again.
        home = homeController.get();
        idle();
        type(R.id.editTextRecordPrice, "3", true);
        tapCard = dialogOf(home);
        assertTrue(tapCard != null && tapCard.isShowing());
        tapCard(CARD);
        assertEquals("Success", nextMessage(home, tapCard));
        find(dialogOf(home), R.id.textViewConfirmationSingleOption).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("", ((EditText) currentForm().findViewById(R.id.editTextRecordPrice)).getText().toString());
    }

    @Test
    public void priceOfZeroOrNothingIsRefused() throws Exception {
        login();
        // Zero and an empty field both fail the same price check.
        for (String price : new String[]{"0", ""}) {
            Dialog previous = dialogOf(home);
            type(R.id.editTextRecordPrice, price, true);
            assertEquals("Invalid price. Enter an amount above zero.", nextMessage(home, previous));
        }
        // A dash is what the log view shows while it has no entries.
        assertEquals("-", logText());
    }

    @Test
    public void noNfcAndNfcTurnedOffHaveTheirDialogs() throws Exception {
        login();
        // With the adapter off, the turned-off message shows; once the hardware is removed as
        // well, the no-NFC message takes its place.
        shadowOf(NfcAdapter.getDefaultAdapter(home)).setEnabled(false);
        type(R.id.editTextRecordPrice, "5", true);
        // A null previous dialog lets any showing confirmation dialog count.
        assertEquals("NFC is turned off. Turn it on in the settings.", nextMessage(home, null));
        Dialog previous = dialogOf(home);
        ShadowNfcAdapter.setNfcHardwareExists(false);
        type(R.id.editTextRecordPrice, "5", true);
        assertEquals("This device has no NFC.", nextMessage(home, previous));
    }

    @Test
    public void voucherPaymentLogsTheBalanceAndAWrongPinIsRefused() throws Exception {
        login();
        // The device's log (android.util.Log and System.out) gets no request with its PIN
        ByteArrayOutputStream deviceLog = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(deviceLog, true));
        // ShadowLog writes android.util.Log output to the replaced System.out, so the capture
        // holds both streams.
        ShadowLog.stream = System.out;
        try {
            assertEquals("Success", voucherPayment("30", "1234"));
        } finally {
            ShadowLog.stream = null;
            // Restored in finally, so later output is not captured even if the payment fails.
            System.setOut(stdout);
        }
        // Lines starting with PassServer are blanked so that only the app's own output is searched
        // for the PIN.
        String appLines = deviceLog.toString().replaceAll("(?m)^PassServer.*$", "");
        assertFalse(appLines, appLines.contains("pin=1234"));
        assertTrue(logText(), logText().contains(": OK, Voucher payment, TR ID: 20"));
        // Paying 30 leaves the card's balance at 70.00.
        assertTrue(logText(), logText().contains(", 30.00 EUR, Card ID: 67305985, Balance 70.00\n"));
        // A wrong PIN gets the PIN message and an ERR line in the log.
        assertEquals("Incorrect PIN", voucherPayment("30", "9999"));
        assertTrue(logText(), logText().contains(": ERR, Voucher payment"));
    }

    @Test
    public void purchaseByUserIdAndTooShortAnId() throws Exception {
        login();
        page(2);
        Dialog previous = dialogOf(home);
        type(R.id.editTextRecordIdPrice, "7", false);
        // Done on the user ID field submits the form without a card tap, and the user ID takes the
        // Card ID place in the log line.
        type(R.id.editTextRecordId, "user-002", true);
        assertEquals("Success", nextMessage(home, previous));
        assertTrue(logText(), logText().contains(": OK, Purchase by user ID, TR ID: 11"));
        assertTrue(logText(), logText().contains(", 7.00 EUR, Card ID: user-002\n"));
        previous = dialogOf(home);
        type(R.id.editTextRecordIdPrice, "7", false);
        // Two characters are below the minimum of three.
        type(R.id.editTextRecordId, "ab", true);
        assertEquals("Invalid user ID. Enter at least 3 characters.", nextMessage(home, previous));
        // A user ID that the server doesn't know is logged as failed
        previous = dialogOf(home);
        type(R.id.editTextRecordIdPrice, "7", false);
        type(R.id.editTextRecordId, "nobody", true);
        nextMessage(home, previous);
        assertTrue(logText(), logText().contains(": ERR, Purchase by user ID"));
    }

    @Test
    public void cancelIsPrefilledWithTheLastTransactionAndSucceeds() throws Exception {
        login();
        cardPurchase("4");
        page(3);
        String transactionId = ((EditText) currentForm().findViewById(R.id.editTextCancelRef)).getText().toString();
        // The cancel form is filled with the id of the purchase just made: code 10 for a purchase,
        // with the UAC's last six digits at the end.
        assertTrue(transactionId, transactionId.matches("10\\d{12}100200"));
        assertEquals("Success", cancelLast());
        assertTrue(logText(), logText().contains(": OK, Cancel transaction, TR ID: " + transactionId));
        // Cancelled once, it can't be cancelled again
        Dialog previous = dialogOf(home);
        type(R.id.editTextCancelRef, transactionId, true);
        // Cancelling the same id again is refused with the cancel response's failure message.
        assertEquals("Transaction failed", nextMessage(home, previous));
    }

    @Test
    public void cancelOfAVoucherPaymentSendsItAsNoRecord() throws Exception {
        login();
        voucherPayment("10", "1234");
        assertEquals("Success", cancelLast());
        // The refund shows in the balance of the next payment
        voucherPayment("10", "1234");
        // Two payments of 10, with the first one cancelled, leave 90.00, so the refund of the
        // first payment reached the balance.
        assertTrue(logText(), logText().contains("Balance 90.00\n"));
    }

    @Test
    public void eachTransactionLineReachesTheLogService() throws Exception {
        login();
        cardPurchase("2.5");
        waitUntil(logged(1));
        // Fields are tab-separated; line[1] is not checked, and the fields from index 2 onward are
        // compared in order.
        String[] line = server.getLogLines().get(0).split("\t");
        String transactionId = logText().replaceAll("(?s).*TR ID: (\\d+).*", "$1");
        // This date ends with a dot, unlike the log view's header.
        assertEquals(DateTime.now().toString("dd.MM.yyyy."), line[0]);
        // The transaction id is taken from Home's log view so that both logs can be compared.
        String[] rest = {"OK", "Purchase", "Corner Cafe", UAC, "1", transactionId, "2.50", "EUR", "67305985", "1.14"};
        for (int i = 0; i < rest.length; i++) {
            assertEquals(rest[i], line[i + 2]);
        }
    }

    @Test
    public void unreachableServerShowsNoInternetAndLogsAnError() throws Exception {
        login();
        // With the server replacement stopped, the next request cannot connect.
        server.stop();
        page(0);
        type(R.id.editTextRecordPrice, "3", true);
        tapCard(CARD);
        assertEquals("No internet connection. Check the network settings.", nextMessage(home, null));
        Dialog dialog = dialogOf(home);
        assertEquals("Settings", text(dialog, R.id.textViewConfirmationUpperOpt));
        assertEquals("Exit", text(dialog, R.id.textViewConfirmationLowerOpt));
        // The ERR line has no TR ID between the type and the amount, and it is waited for rather
        // than read at once.
        waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logText().contains(": ERR, Purchase, 3.00 EUR, Card ID: 67305985");
            }
        });
    }
}
