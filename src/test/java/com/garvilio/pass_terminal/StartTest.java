/*
 * Covers the app's start: the splash fading in and asking for a UAC, a known UAC logging in and
 * opening Home with the merchant's data and discounts, and an unknown one being refused and asked
 * for again. It also covers a stored UAC skipping the dialog, and crash reporting being set up.
 */
package com.garvilio.pass_terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvilio.pass_terminal.persistence.AppPreferences;
import com.garvilio.pass_terminal.ui.model.Currency;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

public class StartTest extends AppTestBase {

    @Test
    public void splashFadesInThenAsksForUacAndCancelClosesTheApp() throws Exception {
        Activity splash = splash();
        // Full opacity shows that the splash's fade has finished within the two seconds that
        // splash() idles.
        assertEquals(1f, splash.findViewById(R.id.imageViewSplashMerchantLogo).getAlpha(), 0f);
        Dialog dialog = dialogOf(splash);
        assertTrue(dialog.isShowing());
        find(dialog, R.id.textViewDialogUACCancel).performClick();
        // Cancel on the UAC dialog finishes the splash activity itself.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void knownUacLogsInAndOpensHome() throws Exception {
        login();
        assertEquals(UAC, AppPreferences.getUAC());
        assertEquals(Currency.EUR, AppPreferences.getCurrency());
        // The username comes from the server's login answer; only the UAC and currency were
        // entered.
        assertEquals("corner-cafe", PassApp.getInstance().getUsername());
        assertEquals("Corner Cafe", ((TextView) home.findViewById(R.id.textViewHomeMerchantName)).getText().toString());
        LinearLayout discounts = home.findViewById(R.id.layoutHomeDiscounts);
        assertEquals(3, discounts.getChildCount());
        assertEquals("Students 10%", ((TextView) discounts.getChildAt(0)).getText().toString());
    }

    @Test
    public void unknownUacFailsClearsTheUacAndAsksAgain() throws Exception {
        final Activity splash = splash();
        Dialog uacDialog = dialogOf(splash);
        enterUac(splash, "UAC-0000-999999", Currency.EUR);
        assertEquals("Login failed. Check the UAC.", nextMessage(splash, uacDialog));
        // The refused UAC is not kept in the preferences.
        assertNull(AppPreferences.getUAC());
        find(dialogOf(splash), R.id.textViewConfirmationSingleOption).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // OK on the failure message brings a new UAC dialog up over this splash.
                return dialogOf(splash).findViewById(R.id.editTextDialogUAC) != null;
            }
        });
        // The answered dialog's countdown would have clicked OK again by now
        long end = System.currentTimeMillis() + 7000;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        int uacDialogs = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.editTextDialogUAC) != null && owner(dialog) == splash) {
                uacDialogs++;
            }
        }
        // Exactly one UAC dialog of this splash may be showing after the wait; a second would
        // appear if the answered dialog had clicked OK again.
        assertEquals(1, uacDialogs);
    }

    @Test
    public void storedUacLogsInWithoutAsking() throws Exception {
        AppPreferences.setUAC(UAC);
        AppPreferences.setCurrency(Currency.RSD);
        Activity splash = splash();
        // With a UAC and currency already stored, no dialog is shown over the splash, and it goes
        // straight on to Home.
        assertNull(dialogOf(splash));
        openHome(splash);
        assertEquals("Corner Cafe", ((TextView) home.findViewById(R.id.textViewHomeMerchantName)).getText().toString());
    }

    @Test
    public void startSetsUpCrashReporting() {
        assertTrue(PassApp.getInstance() != null);
        assertNotNull(ACRA.getErrorReporter());
        // Only the reporter's configured mail target is checked.
        assertEquals("crash-reports@mail.example", ACRA.getConfig().mailTo());
    }
}
