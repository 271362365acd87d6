package com.garvilio.pass_terminal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvilio.pass_terminal.network.RestManager;
import com.garvilio.pass_terminal.persistence.AppPreferences;
import com.garvilio.pass_terminal.stubs.PassServer;
import com.garvilio.pass_terminal.ui.HomeActivity;
import com.garvilio.pass_terminal.ui.dialog.DialogFactory;
import com.garvilio.pass_terminal.ui.fragments.FragmentTransaction;
import com.garvilio.pass_terminal.ui.model.Currency;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app as the start does: a device with NFC and sound, the server replacement of stubs/
 * behind the proxy setting, the launcher activity first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String UAC = "UAC-4711-100200";
    static final byte[] CARD = {1, 2, 3, 4};

    PassServer server;
    ActivityController<HomeActivity> homeController;
    HomeActivity home;

    @Before
    public void setUpDevice() throws Exception {
        // The app keeps these in statics, which outlive one test's application
        for (Class<?> holder : new Class<?>[]{AppPreferences.class, DialogFactory.class}) {
            Field instance = holder.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        RestManager.dialogConfirmation = null;
        FragmentTransaction.uniPrice = 0d;
        FragmentTransaction.transactionId = null;
        server = Start.prepareDevice();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets the main looper run, and the servers answer, until the condition holds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
    }

    static <T extends View> T find(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /** The splash after its fade, the UAC dialog showing. */
    static Activity splash() throws Exception {
        final Activity splash = Start.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    /**
     * The latest dialog shown over the given activity; a dialog of an earlier test's activity
     * may still count down and show another.
     */
    static Dialog dialogOf(Activity owner) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (owner(shown.get(i)) == owner) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The activity that the dialog was made for. */
    static Activity owner(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** Types the UAC, picks the currency and confirms, as the user does in the UAC dialog. */
    static void enterUac(Activity splash, String uac, Currency currency) {
        Dialog dialog = dialogOf(splash);
        ((EditText) find(dialog, R.id.editTextDialogUAC)).setText(uac);
        ((Spinner) find(dialog, R.id.spinnerDialogUACCCY)).setSelection(currency.ordinal());
        idle();
        find(dialog, R.id.textViewDialogUACConfirm).performClick();
    }

    /** Waits for the splash to start Home, then starts it as Android would. */
    void openHome(final Activity splash) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        homeController = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        home = homeController.get();
        idle();
    }

    void login() throws Exception {
        Activity splash = splash();
        enterUac(splash, UAC, Currency.EUR);
        openHome(splash);
    }

    /** The message of the activity's latest confirmation dialog, once one shows that is not the given one. */
    static String nextMessage(final Activity owner, final Dialog previous) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = dialogOf(owner);
                return latest != previous && latest != null && latest.isShowing()
                        && latest.findViewById(R.id.textViewConfirmationMessage) != null;
            }
        });
        return ((TextView) find(dialogOf(owner), R.id.textViewConfirmationMessage)).getText().toString();
    }

    /** Goes to the form at the given page with the next button. */
    void page(int position) {
        while (((android.support.v4.view.ViewPager) home.findViewById(R.id.viewPagerHome)).getCurrentItem() != position) {
            home.findViewById(R.id.imageButtonHomeTransactionNext).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Types into the shown form's field; Done on the last one submits the form. */
    void type(int fieldId, String text, boolean done) {
        EditText field = currentForm().findViewById(fieldId);
        field.setText(text);
        if (done) {
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        idle();
    }

    /** The shown form, found by the tag that HomeActivity.findFragment looks up. */
    View currentForm() {
        android.support.v4.view.ViewPager pager = home.findViewById(R.id.viewPagerHome);
        String tag = "android:switcher:" + R.id.viewPagerHome + ":" + pager.getCurrentItem();
        return home.getFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Taps a card on the reader: Android pauses Home, hands it the tag and resumes it. */
    void tapCard(byte[] id) {
        Tag tag = Tag.createMockTag(id, new int[0], new Bundle[0], 0L);
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        homeController.pause().newIntent(intent).resume();
    }

    Callable<Boolean> logged(final int lines) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getLogLines().size() >= lines;
            }
        };
    }

    String logText() {
        return ((TextView) home.findViewById(R.id.textViewHomeLogs)).getText().toString();
    }
}
