/*
 * Runs a payment terminal screen in which a four-page pager picks among card record, voucher
 * payment, record by user id and cancel, with each page reporting back through the
 * TransactionListener callbacks. Record and voucher first validate NFC and the price, then turn on
 * foreground dispatch so that the next tag read arrives in onNewIntent and starts the request for
 * the current page. Every request takes the discount currently marked selected, signs its
 * parameters with HashGenerator, calls the Retrofit service and then passes the outcome to addLog.
 * addLog prepends an entry to the on-screen log and posts a tab-separated copy to a remote log
 * service on a background thread. State shared across these steps includes the discounts list, the
 * static FragmentTransaction price and transaction id, lastPerformedTransaction (which decides the
 * cancel flag) and lastDetectedId.
 */
package com.garvilio.pass_terminal.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvilio.pass_terminal.PassApp;
import com.garvilio.pass_terminal.R;
import com.garvilio.pass_terminal.network.RestManager;
import com.garvilio.pass_terminal.network.Services;
import com.garvilio.pass_terminal.network.URLParams;
import com.garvilio.pass_terminal.network.XMLUtil;
import com.garvilio.pass_terminal.network.data.BaseResponse;
import com.garvilio.pass_terminal.network.data.Discount;
import com.garvilio.pass_terminal.network.data.TransactionCancelResponse;
import com.garvilio.pass_terminal.network.data.TransactionRecordByUserIdResponse;
import com.garvilio.pass_terminal.network.data.TransactionRecordResponse;
import com.garvilio.pass_terminal.network.data.transaction_pay.TransactionPayResponse;
import com.garvilio.pass_terminal.nfc.NFCUtil;
import com.garvilio.pass_terminal.persistence.AppPreferences;
import com.garvilio.pass_terminal.persistence.HashGenerator;
import com.garvilio.pass_terminal.persistence.TransactionIdGenerator;
import com.garvilio.pass_terminal.ui.dialog.DialogConfirmationFactory;
import com.garvilio.pass_terminal.ui.dialog.DialogFactory;
import com.garvilio.pass_terminal.ui.dialog.DialogTapCard;
import com.garvilio.pass_terminal.ui.fragments.FragmentTransaction;
import com.garvilio.pass_terminal.ui.model.Currency;
import com.garvilio.pass_terminal.ui.model.TRANSACTION_TYPE;
import com.garvilio.pass_terminal.ui.model.TransactionListener;
import com.garvilio.pass_terminal.ui.util.TimerUtil;
import com.garvilio.pass_terminal.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.Charsets;
import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the listener for its own arrow buttons and discount views, for the pager's page changes,
 * and for each page fragment's transaction and navigation callbacks, so all user input is routed
 * back into this one activity.
 */
public class HomeActivity extends Activity implements View.OnClickListener, TransactionListener, FragmentTransaction.OnTransactionClick, ViewPager.OnPageChangeListener {

    /**
     * Built once in initData in the key order of the stored map, and each entry gets one child
     * view in layoutDiscounts in the same order; deselectAllDiscounts depends on list index i
     * matching child index i.
     */
    private List<Discount> discounts;
    /**
     * Read once in onCreate. Currency.NONE drops the suffix from the on-screen log, but its name
     * is still written into the remote log line.
     */
    private Currency currency;

    /**
     * Stays null on a device without NFC, which is why onPause checks it; the request paths check
     * NFC through isNfcAvailable before they call enableForegroundDispatch.
     */
    private NfcAdapter nfcAdapter;
    /**
     * Targets this activity with FLAG_ACTIVITY_SINGLE_TOP so that a tag read while the screen is
     * on top is delivered to onNewIntent instead of starting a new instance.
     */
    private PendingIntent pendingIntent;
    /**
     * Shown while waiting for a card; its dismiss listener hands a touch back to the record or
     * voucher page.
     */
    private DialogTapCard dialogTapCard;

    private TextView textViewMerchantName, textViewLogs;
    private LinearLayout layoutDiscounts;
    private ImageButton imageButtonTransactionNext, imageButtonTransactionPrev;
    private ViewPager viewPager;
    /**
     * Assigned by the adapter's getItem or recovered by findFragment; each stays null until its
     * page has been created.
     */
    private FragmentTransaction fragmentTransactionRecord, fragmentTransactionVoucher, fragmentTransactionRecordId, fragmentTransactionCancel;

    /**
     * Holds every on-screen entry, newest first, without the date header, which addLog adds afresh
     * each time.
     */
    private String logActivity = "";
    private static final String TAB_DELIMITER = "\t";
    /**
     * transactionType is changed only by the two select methods; lastPerformedTransaction stays
     * null until addLog records a successful transaction.
     */
    private TRANSACTION_TYPE transactionType = TRANSACTION_TYPE.RECORD, lastPerformedTransaction = null;
    /**
     * Stays "-" until the first request and is written into the remote log; a cancel does not
     * change it.
     */
    private String lastDetectedId = "-";

    /**
     * Sets up views before data because initData writes into the merchant TextView and the
     * discount layout that initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initViews();
        initData();
        // Pages restored after a recreation skip getItem; onPageSelected finds the others, but the
        // first page is not selected again
        fragmentTransactionRecord = findFragment(0);

        // getDefaultAdapter returns null when the device has no NFC hardware.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    }

    /**
     * With null filters and tech lists, foreground dispatch delivers every tag as
     * ACTION_TAG_DISCOVERED, so that is the only action forwarded here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            nfcRead(intent);
        }
    }

    /**
     * Plays the OK beep for any tag and then acts only on pages 0 and 1; a tag read on the user id
     * or cancel page beeps but sends nothing.
     */
    private void nfcRead(Intent intent) {
        String action = intent.getAction();
        if (action.equals(NfcAdapter.ACTION_TAG_DISCOVERED)
                || action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) {
            // The tag is taken from the standard EXTRA_TAG extra that the NFC dispatch attaches to
            // the intent.
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

            byte[] tagId = tag.getId();

            final MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.beep_ok);
            mediaPlayer.start();

            // Sends the id as the string form of the number NFCUtil.getDec returns for the tag's
            // id bytes, not as the raw bytes.
            String tagIdAlphanumeric = String.valueOf(NFCUtil.getDec(tagId));
            // The page is read again for each check, but neither request changes the page, so at
            // most one of the two branches runs.
            if (viewPager.getCurrentItem() == 0) {
                performTransactionRecord(tagIdAlphanumeric);
            }
            if (viewPager.getCurrentItem() == 1) {
                // The PIN is read from the voucher page when the card is tapped, not when the pay
                // button is pressed.
                performTransactionVoucher(tagIdAlphanumeric, fragmentTransactionVoucher.getPin());
            }
        }
    }

    /**
     * Foreground dispatch is turned back on only by a new record or voucher press, so after a
     * pause the operator has to start the transaction again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (dialogTapCard != null) {
            dialogTapCard.dismiss();
        }
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    /**
     * Creates the tap dialog and the pager adapter; the adapter's getItem is what first fills the
     * fragment fields and wires this activity to each page.
     */
    private void initViews() {
        dialogTapCard = new DialogTapCard(this);
        // Returning a touch to the page only happens on pages 0 and 1, the two that open this
        // dialog; on other pages dismissal does nothing further.
        dialogTapCard.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        fragmentTransactionRecord.dispatchTouch();
                        break;
                    case 1:
                        fragmentTransactionVoucher.dispatchTouch();
                        break;
                }
            }
        });

        textViewMerchantName = findViewById(R.id.textViewHomeMerchantName);
        layoutDiscounts = findViewById(R.id.layoutHomeDiscounts);

        textViewLogs = findViewById(R.id.textViewHomeLogs);
        textViewLogs.setText("-");

        imageButtonTransactionNext = findViewById(R.id.imageButtonHomeTransactionNext);
        imageButtonTransactionPrev = findViewById(R.id.imageButtonHomeTransactionPrev);
        imageButtonTransactionNext.setOnClickListener(this);
        imageButtonTransactionPrev.setOnClickListener(this);

        viewPager = findViewById(R.id.viewPagerHome);
        viewPager.addOnPageChangeListener(this);
        // The adapter is only asked for positions 0 to 3 because getCount returns 4, so the
        // default branch would only ever build another record page.
        viewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: {
                        fragmentTransactionRecord = FragmentTransaction.instantiate(TRANSACTION_TYPE.RECORD);
                        fragmentTransactionRecord.setTransactionListener(HomeActivity.this);
                        fragmentTransactionRecord.setOnTransactionClick(HomeActivity.this);
                        return fragmentTransactionRecord;
                    }
                    case 1: {
                        fragmentTransactionVoucher = FragmentTransaction.instantiate(TRANSACTION_TYPE.VOUCHER);
                        fragmentTransactionVoucher.setTransactionListener(HomeActivity.this);
                        fragmentTransactionVoucher.setOnTransactionClick(HomeActivity.this);
                        return fragmentTransactionVoucher;
                    }
                    case 2: {
                        fragmentTransactionRecordId = FragmentTransaction.instantiate(TRANSACTION_TYPE.ID_RECORD);
                        fragmentTransactionRecordId.setTransactionListener(HomeActivity.this);
                        fragmentTransactionRecordId.setOnTransactionClick(HomeActivity.this);
                        return fragmentTransactionRecordId;
                    }
                    case 3: {
                        fragmentTransactionCancel = FragmentTransaction.instantiate(TRANSACTION_TYPE.CANCEL);
                        fragmentTransactionCancel.setTransactionListener(HomeActivity.this);
                        fragmentTransactionCancel.setOnTransactionClick(HomeActivity.this);
                        return fragmentTransactionCancel;
                    }
                    default: {
                        fragmentTransactionRecord = FragmentTransaction.instantiate(TRANSACTION_TYPE.RECORD);
                        fragmentTransactionRecord.setTransactionListener(HomeActivity.this);
                        fragmentTransactionRecord.setOnTransactionClick(HomeActivity.this);
                        return fragmentTransactionRecord;
                    }
                }
            }

            @Override
            public int getCount() {
                return 4;
            }
        });
    }

    /**
     * With an empty discount map nothing is selected, and every perform method then returns
     * without sending a request.
     */
    private void initData() {
        currency = AppPreferences.getCurrency();

        textViewMerchantName.setText(AppPreferences.getPartnerName());

        discounts = new ArrayList<>();
        Map<Integer, String> discountsMap = AppPreferences.getDiscounts();
        if (!discountsMap.isEmpty()) {
            Set<Integer> discountIds = discountsMap.keySet();
            for (Integer discountId : discountIds) {
                Discount discount = new Discount(discountId, discountsMap.get(discountId), false);
                discounts.add(discount);
            }
            // The first entry in the map's iteration order starts selected, so the order the
            // stored map gives also decides the default discount.
            discounts.get(0).setSelected(true);

            for (Discount discount : discounts) {
                addDiscountUI(discount);
            }
        }
    }

    /**
     * The view's tag carries the discount id as an Integer, which is how onClick tells a discount
     * view apart from the arrow buttons and which discount it stands for.
     */
    private void addDiscountUI(Discount discount) {
        final View discountUI = LayoutInflater.from(this).inflate(R.layout.layout_discount, layoutDiscounts, false);
        discountUI.setTag(discount.getId());
        TextView textViewDiscount = discountUI.findViewById(R.id.textViewLayoutDiscount);
        textViewDiscount.setText(discount.getName());
        // The selected style (main colour, 14sp) and the unselected style (grey, 12sp) here must
        // match the styles that deselectAllDiscounts and onClick apply later.
        if (discount.isSelected()) {
            textViewDiscount.setTextColor(getResources().getColor(R.color.color_app_main));
            textViewDiscount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            textViewDiscount.setTextColor(Color.parseColor("#666666"));
            textViewDiscount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        discountUI.setOnClickListener(this);
        layoutDiscounts.addView(discountUI);
    }

    /**
     * Only updates the model flags; the caller repaints the clicked view. Ids come from map keys,
     * so at most one discount matches.
     */
    private void selectDiscount(int discountId) {
        deselectAllDiscounts();
        for (Discount discount : discounts) {
            if (discount.getId() == discountId) {
                discount.setSelected(true);
            }
        }
    }

    /**
     * Resets both the view style and the model flag by position, which holds only while each
     * discount has exactly one child, added in list order.
     */
    private void deselectAllDiscounts() {
        for (int i = 0; i != layoutDiscounts.getChildCount(); i++) {
            TextView textViewDiscount = layoutDiscounts.getChildAt(i).findViewById(R.id.textViewLayoutDiscount);
            textViewDiscount.setTextColor(Color.parseColor("#666666"));
            textViewDiscount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            discounts.get(i).setSelected(false);
        }
    }

    /**
     * Any clicked view with a non-null tag is treated as a discount: every discount is cleared,
     * the tagged id is marked, and then only the clicked view is repainted as selected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButtonHomeTransactionPrev:
                selectPreviousTransactionType();
                break;
            case R.id.imageButtonHomeTransactionNext:
                selectNextTransactionType();
                break;
            default: {
                if (v.getTag() != null) {
                    deselectAllDiscounts();
                    selectDiscount((Integer) v.getTag());

                    TextView textViewDiscount = v.findViewById(R.id.textViewLayoutDiscount);
                    textViewDiscount.setTextColor(getResources().getColor(R.color.color_app_main));
                    textViewDiscount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }
                break;
            }
        }
    }

    /**
     * Wraps from the last page back to page 0. For example, from page 2 (ID_RECORD) it moves to
     * page 3 and sets CANCEL. setCurrentItem then triggers onPageSelected, which updates the
     * arrows.
     */
    private void selectNextTransactionType() {
        if (viewPager.getCurrentItem() >= 3) {
            viewPager.setCurrentItem(0);
            transactionType = TRANSACTION_TYPE.RECORD;
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            switch (transactionType) {
                case RECORD:
                    transactionType = TRANSACTION_TYPE.VOUCHER;
                    break;
                case VOUCHER:
                    transactionType = TRANSACTION_TYPE.ID_RECORD;
                    break;
                case ID_RECORD:
                    transactionType = TRANSACTION_TYPE.CANCEL;
                    break;
                case CANCEL:
                    transactionType = TRANSACTION_TYPE.RECORD;
                    break;
            }
        }
    }

    /**
     * Wraps from page 0 to page 3 (CANCEL); otherwise it steps back one page and one type. For
     * example, VOUCHER becomes RECORD.
     */
    private void selectPreviousTransactionType() {
        if (viewPager.getCurrentItem() <= 0) {
            viewPager.setCurrentItem(3);
            transactionType = TRANSACTION_TYPE.CANCEL;
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            switch (transactionType) {
                case RECORD:
                    transactionType = TRANSACTION_TYPE.CANCEL;
                    break;
                case VOUCHER:
                    transactionType = TRANSACTION_TYPE.RECORD;
                    break;
                case ID_RECORD:
                    transactionType = TRANSACTION_TYPE.VOUCHER;
                    break;
                case CANCEL:
                    transactionType = TRANSACTION_TYPE.ID_RECORD;
                    break;
            }
        }
    }

    /**
     * A one-button notice whose handler does nothing, followed by the error beep.
     */
    private void showInvalidPriceInfo() {
        new DialogConfirmationFactory(this)
                .withType(DialogConfirmationFactory.DialogType.GENERAL_OK)
                .withMessage(getResources().getString(R.string.err_price_zero))
                .build(new DialogConfirmationFactory.DialogHandler() {
                    @Override
                    public void handleClick(DialogConfirmationFactory.DialogActionType dialogActionType) {

                    }
                });
        final MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.beep_err);
        mediaPlayer.start();
    }

    /**
     * Checks run in order: hardware present, NFC switched on, then price. Each failure shows a
     * message, plays the error beep and returns before foreground dispatch is turned on.
     */
    @Override
    public void onTransactionRecord(String price) {
        if (!isNfcAvailable()) {
            new DialogConfirmationFactory(this)
                    .withMessage(getResources().getString(R.string.err_nfc_unavailable))
                    .withType(DialogConfirmationFactory.DialogType.GENERAL_OK)
                    .build(null);
            final MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.beep_err);
            mediaPlayer.start();
            return;
        }
        if (!isNfcEnabled()) {
            new DialogConfirmationFactory(this)
                    .withMessage(getResources().getString(R.string.err_nfc_turned_off))
                    .withType(DialogConfirmationFactory.DialogType.GENERAL_OK)
                    .build(null);
            final MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.beep_err);
            mediaPlayer.start();
            return;
        }
        // The price must parse and be above zero. For example, "0" and "-5" are rejected by the
        // comparison, while "abc" or null throw inside the try and are rejected by the catch.
        try {
            if (Double.valueOf(price) <= 0) {
                showInvalidPriceInfo();
                return;
            }
        } catch (Exception e) {
            showInvalidPriceInfo();
            return;
        }
        System.out.println("HomeActivity.onTransactionRecord");
        // The tap dialog shows the price string passed in, but the request built after the tap
        // sends FragmentTransaction's static uniPrice.
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        dialogTapCard.show(getResources().getString(R.string.transaction_record), price);
    }

    /**
     * Runs the same checks as a record; the pin argument is not passed on from here, because
     * nfcRead reads the PIN from the voucher page at tap time.
     */
    @Override
    public void onTransactionVoucher(String price, String pin) {
        if (!isNfcAvailable()) {
            new DialogConfirmationFactory(this)
                    .withMessage(getResources().getString(R.string.err_nfc_unavailable))
                    .withType(DialogConfirmationFactory.DialogType.GENERAL_OK)
                    .build(null);
            final MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.beep_err);
            mediaPlayer.start();
            return;
        }
        if (!isNfcEnabled()) {
            new DialogConfirmationFactory(this)
                    .withMessage(getResources().getString(R.string.err_nfc_turned_off))
                    .withType(DialogConfirmationFactory.DialogType.GENERAL_OK)
                    .build(null);
            final MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.beep_err);
            mediaPlayer.start();
            return;
        }
        try {
            if (Double.valueOf(price) <= 0) {
                showInvalidPriceInfo();
                return;
            }
        } catch (Exception e) {
            showInvalidPriceInfo();
            return;
        }
        System.out.println("HomeActivity.onTransactionVoucher");
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        dialogTapCard.show(getResources().getString(R.string.transaction_voucher), price);
    }

    /**
     * Needs no NFC checks because the id is typed in; the price is checked here and the id is
     * checked in performTransactionRecordById.
     */
    @Override
    public void onTransactionIdRecord(String price, String id) {
        try {
            if (Double.valueOf(price) <= 0) {
                showInvalidPriceInfo();
                return;
            }
        } catch (Exception e) {
            showInvalidPriceInfo();
            return;
        }
        performTransactionRecordById(id);
    }

    /**
     * The reference entered on the cancel page is sent as the transaction id to cancel.
     */
    @Override
    public void onTransactionCancel(String ref) {
        performTransactionCancel(ref);
    }

    @Override
    public void onNextTransactionClick() {
        selectNextTransactionType();
    }

    @Override
    public void onPreviousTransactionClick() {
        selectPreviousTransactionType();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Hides the previous arrow on page 0 and the next arrow on page 3, recovers the page's
     * fragment if the field is still null, and resets that page by calling invalidateAll.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                imageButtonTransactionPrev.setVisibility(View.GONE);
                imageButtonTransactionNext.setVisibility(View.VISIBLE);
                if (fragmentTransactionRecord == null) {
                    fragmentTransactionRecord = findFragment(0);
                }
                if (fragmentTransactionRecord != null) {
                    fragmentTransactionRecord.invalidateAll();
                }
                break;
            case 1:
                imageButtonTransactionPrev.setVisibility(View.VISIBLE);
                imageButtonTransactionNext.setVisibility(View.VISIBLE);
                if (fragmentTransactionVoucher == null) {
                    fragmentTransactionVoucher = findFragment(1);
                }
                if (fragmentTransactionVoucher != null) {
                    fragmentTransactionVoucher.invalidateAll();
                }
                break;
            case 2:
                imageButtonTransactionPrev.setVisibility(View.VISIBLE);
                imageButtonTransactionNext.setVisibility(View.VISIBLE);
                if (fragmentTransactionRecordId == null) {
                    fragmentTransactionRecordId = findFragment(2);
                }
                if (fragmentTransactionRecordId != null) {
                    fragmentTransactionRecordId.invalidateAll();
                }
                break;
            case 3:
                imageButtonTransactionNext.setVisibility(View.GONE);
                imageButtonTransactionPrev.setVisibility(View.VISIBLE);
                if (fragmentTransactionCancel == null) {
                    fragmentTransactionCancel = findFragment(3);
                }
                if (fragmentTransactionCancel != null) {
                    fragmentTransactionCancel.invalidateAll();
                }
                break;
        }
    }

    /**
     * Returns null when the pager has not yet added the fragment for that position, which is why
     * callers check before using the result.
     */
    private FragmentTransaction findFragment(int position) {
        System.out.println("HomeActivity.findFragment: " + TRANSACTION_TYPE.values()[position]);
        // FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<position>"
        return (FragmentTransaction) getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerHome + ":" + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Sends nothing and shows no progress when no discount is selected. The hash map holds the
     * action name, operator, generated transaction id, card id, price and discount id that
     * HashGenerator signs; the same values go into the service call.
     */
    private void performTransactionRecord(final String cardId) {
        Discount discount = null;
        for (Discount dis : discounts) {
            if (dis.isSelected()) {
                discount = dis;
                break;
            }
        }
        if (discount != null) {
            DialogFactory.showProgressDialog(this);
            lastDetectedId = cardId;
            final String transactionId = TransactionIdGenerator.getTransactionId(TRANSACTION_TYPE.RECORD);
            Map<URLParams, String> hashParams = new HashMap<>();
            hashParams.put(URLParams.PARAM_ACTION, "transaction_record");
            hashParams.put(URLParams.PARAM_USERNAME, PassApp.getInstance().getUsername());
            hashParams.put(URLParams.PARAM_TRANSACTION_ID, transactionId);
            hashParams.put(URLParams.PARAM_CARD_ID, cardId);
            hashParams.put(URLParams.PARAM_PRICE, FragmentTransaction.parseUniPrice());
            hashParams.put(URLParams.PARAM_DISCOUNT_ID, String.valueOf(discount.getId()));
            // The hashed price comes from parseUniPrice while the sent price is
            // String.valueOf(uniPrice), so both depend on FragmentTransaction's static price.
            RestManager.getInstance().getService(this, Services.class)
                    .transactionRecord(PassApp.getInstance().getUsername(), HashGenerator.getHash(hashParams), cardId, String.valueOf(FragmentTransaction.uniPrice), discount.getId(), transactionId, new Callback<TransactionRecordResponse>() {
                        @Override
                        public void success(TransactionRecordResponse transactionRecordResponse, Response response) {
                            DialogFactory.dismissProgressDialog();
                            soutResponse(response);
                            // Stores the server's transaction id in the static FragmentTransaction
                            // field that other code reads, and the cancel path clears it.
                            FragmentTransaction.transactionId = transactionRecordResponse.transactionid;
                            String msg = parseMessage(transactionRecordResponse);
                            addLog(TRANSACTION_TYPE.RECORD, msg, transactionRecordResponse.transactionid, FragmentTransaction.parseUniPrice(), cardId, null);
                            new DialogConfirmationFactory(HomeActivity.this).withMessage(msg).withType(DialogConfirmationFactory.DialogType.GENERAL_OK).build(new DialogConfirmationFactory.DialogHandler() {
                                @Override
                                public void handleClick(DialogConfirmationFactory.DialogActionType dialogActionType) {
                                    // The record page is reset only after the operator closes the
                                    // result dialog; on failure it is reset at once.
                                    fragmentTransactionRecord.invalidateAll();
                                }
                            });
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            DialogFactory.dismissProgressDialog();
                            // The network error text is passed as the message, so addLog logs it
                            // as ERR and plays the error beep.
                            addLog(TRANSACTION_TYPE.RECORD, getResources().getString(R.string.err_network_general), null, FragmentTransaction.parseUniPrice(), cardId, null);
                            fragmentTransactionRecord.invalidateAll();
                        }
                    });
        }
    }

    /**
     * Works like a card record but uses the transaction_pay action and adds the PIN both to the
     * hashed parameters and to the call.
     */
    private void performTransactionVoucher(final String cardId, final String pin) {
        Discount discount = null;
        for (Discount dis : discounts) {
            if (dis.isSelected()) {
                discount = dis;
                break;
            }
        }
        if (discount != null) {
            DialogFactory.showProgressDialog(this);
            lastDetectedId = cardId;
            final String transactionId = TransactionIdGenerator.getTransactionId(TRANSACTION_TYPE.VOUCHER);
            Map<URLParams, String> hashParams = new HashMap<>();
            hashParams.put(URLParams.PARAM_ACTION, "transaction_pay");
            hashParams.put(URLParams.PARAM_USERNAME, PassApp.getInstance().getUsername());
            hashParams.put(URLParams.PARAM_TRANSACTION_ID, transactionId);
            hashParams.put(URLParams.PARAM_CARD_ID, cardId);
            hashParams.put(URLParams.PARAM_PRICE, FragmentTransaction.parseUniPrice());
            hashParams.put(URLParams.PARAM_DISCOUNT_ID, String.valueOf(discount.getId()));
            hashParams.put(URLParams.PARAM_PIN, pin);
            RestManager.getInstance().getService(this, Services.class)
                    .transactionVoucher(PassApp.getInstance().getUsername(), HashGenerator.getHash(hashParams), cardId, pin, String.valueOf(FragmentTransaction.uniPrice), discount.getId(), transactionId, new Callback<TransactionPayResponse>() {
                        @Override
                        public void success(TransactionPayResponse transactionPayResponse, Response response) {
                            DialogFactory.dismissProgressDialog();
                            soutResponse(response);
                            FragmentTransaction.transactionId = transactionPayResponse.transactionid;
                            String msg = parseMessage(transactionPayResponse);
                            // The balance is logged only when the response has a user with a
                            // non-null balance; otherwise the log leaves it out.
                            Double balance = null;
                            if (transactionPayResponse.user != null) {
                                if (transactionPayResponse.user.balance != null) {
                                    balance = transactionPayResponse.user.balance;
                                }
                            }
                            addLog(TRANSACTION_TYPE.VOUCHER, msg, transactionPayResponse.transactionid, FragmentTransaction.parseUniPrice(), cardId, balance);
                            new DialogConfirmationFactory(HomeActivity.this).withMessage(msg).withType(DialogConfirmationFactory.DialogType.GENERAL_OK).build(new DialogConfirmationFactory.DialogHandler() {
                                @Override
                                public void handleClick(DialogConfirmationFactory.DialogActionType dialogActionType) {
                                    fragmentTransactionVoucher.invalidateAll();
                                }
                            });
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            DialogFactory.dismissProgressDialog();
                            addLog(TRANSACTION_TYPE.VOUCHER, getResources().getString(R.string.err_network_general), null, FragmentTransaction.parseUniPrice(), cardId, null);
                            fragmentTransactionVoucher.invalidateAll();
                        }
                    });
        }
    }

    /**
     * Stops when no discount is selected. An id that is empty or shorter than three characters,
     * such as "12", gets an error dialog and beep before any progress dialog is shown.
     */
    private void performTransactionRecordById(final String userId) {
        Discount discount = null;
        for (Discount dis : discounts) {
            if (dis.isSelected()) {
                discount = dis;
                break;
            }
        }
        if (discount != null) {
            if (TextUtils.isEmpty(userId) || userId.length() < 3) {
                new DialogConfirmationFactory(this)
                        .withMessage(getResources().getString(R.string.err_invalid_user_id))
                        .withType(DialogConfirmationFactory.DialogType.GENERAL_OK)
                        .build(null);
                final MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.beep_err);
                mediaPlayer.start();
                return;
            }
            DialogFactory.showProgressDialog(this);
            // The typed user id is what the remote log later reports as the last detected id.
            lastDetectedId = userId;
            final String transactionId = TransactionIdGenerator.getTransactionId(TRANSACTION_TYPE.ID_RECORD);
            Map<URLParams, String> hashParams = new HashMap<>();
            hashParams.put(URLParams.PARAM_ACTION, "transaction_record_by_userid");
            hashParams.put(URLParams.PARAM_USERNAME, PassApp.getInstance().getUsername());
            hashParams.put(URLParams.PARAM_TRANSACTION_ID, transactionId);
            hashParams.put(URLParams.PARAM_USER_ID, userId);
            hashParams.put(URLParams.PARAM_PRICE, FragmentTransaction.parseUniPrice());
            hashParams.put(URLParams.PARAM_DISCOUNT_ID, String.valueOf(discount.getId()));
            RestManager.getInstance().getService(this, Services.class)
                    .transactionRecordByUserId(PassApp.getInstance().getUsername(), HashGenerator.getHash(hashParams), userId, String.valueOf(FragmentTransaction.uniPrice), discount.getId(), transactionId, new Callback<TransactionRecordByUserIdResponse>() {
                        @Override
                        public void success(TransactionRecordByUserIdResponse transactionRecordByUserIdResponse, Response response) {
                            DialogFactory.dismissProgressDialog();
                            soutResponse(response);
                            FragmentTransaction.transactionId = transactionRecordByUserIdResponse.transactionid;
                            String msg = parseMessage(transactionRecordByUserIdResponse);
                            addLog(TRANSACTION_TYPE.ID_RECORD, msg, transactionRecordByUserIdResponse.transactionid, FragmentTransaction.parseUniPrice(), userId, null);
                            new DialogConfirmationFactory(HomeActivity.this).withMessage(msg).withType(DialogConfirmationFactory.DialogType.GENERAL_OK).build(new DialogConfirmationFactory.DialogHandler() {
                                @Override
                                public void handleClick(DialogConfirmationFactory.DialogActionType dialogActionType) {
                                    fragmentTransactionRecordId.invalidateAll();
                                }
                            });
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            DialogFactory.dismissProgressDialog();
                            addLog(TRANSACTION_TYPE.ID_RECORD, getResources().getString(R.string.err_network_general), null, FragmentTransaction.parseUniPrice(), userId, null);
                            fragmentTransactionRecordId.invalidateAll();
                        }
                    });
        }
    }

    /**
     * Requires a selected discount and a non-empty reference, even though the discount is not
     * sent. isRecord is "1" unless no transaction has succeeded yet or the last success was a
     * voucher. For example, a cancel right after a successful payment sends "0".
     */
    private void performTransactionCancel(String transactionId) {
        Discount discount = null;
        for (Discount dis : discounts) {
            if (dis.isSelected()) {
                discount = dis;
                break;
            }
        }
        if ((discount != null) && !TextUtils.isEmpty(transactionId)) {
            String isRecord = "1";

            if ((lastPerformedTransaction == null) || (lastPerformedTransaction == TRANSACTION_TYPE.VOUCHER)) {
                isRecord = "0";
            }

            DialogFactory.showProgressDialog(this);
            Map<URLParams, String> hashParams = new HashMap<>();
            hashParams.put(URLParams.PARAM_ACTION, "transaction_cancel");
            hashParams.put(URLParams.PARAM_USERNAME, PassApp.getInstance().getUsername());
            hashParams.put(URLParams.PARAM_TRANSACTION_ID, transactionId);
            if (!TextUtils.isEmpty(isRecord)) {
                hashParams.put(URLParams.PARAM_IS_RECORD, isRecord);
            }
            RestManager.getInstance().getService(this, Services.class)
                    .transactionCancel(PassApp.getInstance().getUsername(), transactionId, HashGenerator.getHash(hashParams), isRecord, new Callback<TransactionCancelResponse>() {
                        @Override
                        public void success(TransactionCancelResponse transactionCancelResponse, Response response) {
                            soutResponse(response);
                            DialogFactory.dismissProgressDialog();
                            // A successful cancel clears the stored transaction id and resets the
                            // cancel page before showing the result. A successful cancel also
                            // becomes lastPerformedTransaction, so a second cancel sends "1".
                            FragmentTransaction.transactionId = null;
                            fragmentTransactionCancel.invalidateAll();
                            String msg = parseMessage(transactionCancelResponse);
                            addLog(TRANSACTION_TYPE.CANCEL, msg, transactionCancelResponse.transactionid, FragmentTransaction.parseUniPrice(), null, null);
                            new DialogConfirmationFactory(HomeActivity.this).withMessage(msg).withType(DialogConfirmationFactory.DialogType.GENERAL_OK).build(new DialogConfirmationFactory.DialogHandler() {
                                @Override
                                public void handleClick(DialogConfirmationFactory.DialogActionType dialogActionType) {
                                }
                            });
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On failure the cancel page is not reset, so the entered reference
                            // stays for another try.
                            DialogFactory.dismissProgressDialog();
                            addLog(TRANSACTION_TYPE.CANCEL, getResources().getString(R.string.err_network_general), null, FragmentTransaction.parseUniPrice(), null, null);
                        }
                    });
        }
    }

    /**
     * Looks up the default adapter again instead of using the field.
     */
    private boolean isNfcAvailable() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        return nfcAdapter != null;
    }

    private boolean isNfcEnabled() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        return (nfcAdapter != null) && nfcAdapter.isEnabled();
    }

    private void soutResponse(Response response) {
        // As in RestManager, only a debuggable build logs the request and its answer
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return;
        }
        // Lines of the body are joined with no separator, so multi-line responses print as one
        // line.
        System.out.println(response.getUrl());
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String result = sb.toString();
        System.out.println(result);
    }

    /**
     * Builds two outputs from one result. The screen entry is "\nHH:mm: OK|ERR, label, TR ID,
     * price currency, card id, balance", prepended to logActivity, with a date header added only
     * for display. The remote line is built from the same values and sent by sendLog.
     */
    public void addLog(TRANSACTION_TYPE transactionType, String message, String transactionID, String price, String cardId, Double balance) {
        String updated = "";

        DateTime dateTime = DateTime.now();

        // The header is made from the current time on every call, so the whole displayed log sits
        // under today's date, including older entries.
        String header = dateTime.toString("dd.MM.yyyy");
        header += ":";
        header += "\n";

        updated += "\n";

        updated += dateTime.toString("HH:mm");

        updated += ": ";

        String formattedPrice = "-";

        final String status;
        // A message counts as success only if it equals "success" ignoring case; null or any other
        // text, including the network error string, is logged as ERR.
        if ((message != null) && (message.toLowerCase(Locale.ENGLISH).equals("success"))) {
            updated += "OK, ";
            // The success beep is started through TimerUtil with 600 rather than at once, while
            // the error beep plays immediately.
            new TimerUtil(this, 600) {
                @Override
                public void onTimer() {
                    final MediaPlayer mediaPlayer = MediaPlayer.create(HomeActivity.this, R.raw.success_beep);
                    mediaPlayer.setVolume(0.9F, 0.9F);
                    mediaPlayer.start();
                }
            };
            status = "OK";
            // Only successful transactions are recorded here; the cancel path reads this to choose
            // its isRecord flag.
            lastPerformedTransaction = transactionType;
        } else {
            updated += "ERR, ";
            status = "ERR";
            final MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.beep_err);
            mediaPlayer.start();
        }

        updated += transactionType.getLabel(this);

        if (!TextUtils.isEmpty(transactionID)) {
            updated += ", TR ID: ";
            updated += transactionID;
        }

        // Formats with pattern "###,###.00" in the English locale. For example, "1234.5" becomes
        // "1,234.50" and "0.5" becomes ".50", because the pattern requires no integer digit.
        // formattedPrice stays "-" when no price is given.
        if (!TextUtils.isEmpty(price)) {
            updated += ", ";
            double priceDouble = Double.valueOf(price);
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
            DecimalFormat df = (DecimalFormat) nf;
            df.applyPattern("###,###.00");
            formattedPrice = df.format(priceDouble);
            updated += formattedPrice;
            updated += currency == Currency.NONE ? "" : " " + currency.name();
        }

        if (!TextUtils.isEmpty(cardId)) {
            updated += ", ";
            updated += getResources().getString(R.string.card_id_log);
            updated += ": ";
            updated += cardId;
        }

        // The discount id for the remote log is read now, so it is whichever discount is selected
        // when the response arrives.
        Discount selectedDiscount = null;
        for (Discount discount : discounts) {
            if (discount.isSelected()) {
                selectedDiscount = discount;
                break;
            }
        }
        if (balance != null) {
            updated += ", ";
            updated += getResources().getString(R.string.balance);
            updated += " ";

            NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
            DecimalFormat df = (DecimalFormat) nf;
            df.applyPattern("###,###.00");
            updated += df.format(balance);
        }

        // The fields are, in order: date with a trailing dot, time, status, label, partner name,
        // UAC, discount id or -1, transaction id, price, currency, last detected id and a fixed
        // "1.14". A null transaction id is written as the text "null" by string concatenation.
        String outputLog = dateTime.toString("dd.MM.yyyy.");
        outputLog += TAB_DELIMITER;
        outputLog += dateTime.toString("HH:mm");
        outputLog += TAB_DELIMITER;
        outputLog += status;
        outputLog += TAB_DELIMITER;
        outputLog += transactionType.getLabel(this);
        outputLog += TAB_DELIMITER;
        outputLog += AppPreferences.getPartnerName();
        outputLog += TAB_DELIMITER;
        outputLog += AppPreferences.getUAC();
        outputLog += TAB_DELIMITER;
        outputLog += selectedDiscount != null ? String.valueOf(selectedDiscount.getId()) : "-1";
        outputLog += TAB_DELIMITER;
        outputLog += transactionID;
        outputLog += TAB_DELIMITER;
        outputLog += formattedPrice;
        outputLog += TAB_DELIMITER;
        outputLog += currency.name();
        outputLog += TAB_DELIMITER;
        outputLog += lastDetectedId;
        outputLog += TAB_DELIMITER;
        outputLog += "1.14";

        sendLog(outputLog);

        // The newest entry goes in front of the earlier ones, and only then is the header added,
        // so logActivity never holds a header.
        updated += "\n";

        updated += logActivity;

        logActivity = updated;

        updated = header + updated;

        textViewLogs.setText(updated);
    }

    /**
     * Starts a new thread for each entry and POSTs a text/xml body from XMLUtil.generateLogBody,
     * with a 15 second connect timeout and a 10 second read timeout. Any exception is only
     * printed, so a lost entry is neither retried nor reported on screen.
     */
    private void sendLog(final String log) {
        System.out.println(log);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL("http://terminal-log.example/Authentication.WEB.Service.asmx?op=Log_Transaction");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "text/xml");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    String body = XMLUtil.generateLogBody(log);

                    OutputStream output = new BufferedOutputStream(conn.getOutputStream());
                    // getBytes uses the platform's default charset, while the response is read
                    // back as UTF-8.
                    output.write(body.getBytes());
                    output.flush();

                    // getErrorStream returns non-null only after the server answers with an error
                    // status; in that case only the status message is printed, otherwise the full
                    // response body.
                    if (conn.getErrorStream() != null) {
                        System.out.println(conn.getResponseMessage());
                    } else {
                        System.out.println(StringUtil.readFullyAsString(conn.getInputStream(), Charsets.UTF_8.displayName()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * The generic bound lets all four response types share this method; each response builds its
     * own message text, and addLog compares that text to "success".
     */
    public <T extends BaseResponse> String parseMessage(T baseResponse) {
        return baseResponse.parseMessage();
    }
}
