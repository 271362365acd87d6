package com.garvilio.pass_terminal.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garvilio.pass_terminal.PassApp;
import com.garvilio.pass_terminal.network.data.DiscountsResponse;
import com.garvilio.pass_terminal.ui.model.Currency;

import java.util.HashMap;
import java.util.Map;

public class AppPreferences {

    private static final String KEY_PREFERENCES_NAME = "pass_terminal_app_shared_prefs";
    private static AppPreferences instance;
    /**
     * Android SharedPreferences object, used for persisting the UAC, partner name,
     * discounts and currency.
     */
    private SharedPreferences sharedPreferences;

    private AppPreferences() {
        sharedPreferences = PassApp.getInstance()
                .getSharedPreferences(KEY_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPrefs() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance.sharedPreferences;
    }

    /**
     * Save the UAC for future use.
     *
     * @param uac - UAC required by the merchant to use Pass API.
     */
    public static void setUAC(String uac) {
        getPrefs().edit().putString(keys.uac, uac).commit();
    }

    /**
     * Get the persisted UAC
     */
    public static String getUAC() {
        return getPrefs().getString(keys.uac, null);
    }

    /**
     * Save the partner name for future use.
     *
     * @param partnerName - partner name
     */
    public static void setPartnerName(String partnerName) {
        getPrefs().edit().putString(keys.partner_name, partnerName).commit();
    }

    /**
     * Get the persisted partner name
     */
    public static String getPartnerName() {
        return getPrefs().getString(keys.partner_name, null);
    }

    /**
     * Save the available discounts for future use.
     *
     * @param discounts - API response including all active discounts defined by the merchant
     */
    public static void setDiscounts(DiscountsResponse discounts) {
        getPrefs().edit().putString(keys.discounts, new Gson().toJson(discounts)).commit();
    }

    /**
     * Get the persisted discounts
     */
    public static Map<Integer, String> getDiscounts() {
        String json = getPrefs().getString(keys.discounts, null);
        Map<Integer, String> discounts;
        if (TextUtils.isEmpty(json)) {
            discounts = new HashMap<>();
        } else {
            DiscountsResponse discountsResponse = new Gson().fromJson(json, DiscountsResponse.class);
            discounts = discountsResponse.discounts == null ? new HashMap<Integer, String>() : discountsResponse.discounts;
        }
        return discounts;
    }

    /**
     * Save the currency defined in beginning of app lifecycle (user enters UAC and defines active currency)
     *
     * @param currency - currency enum, stored by its ordinal
     */
    public static void setCurrency(Currency currency) {
        getPrefs().edit().putInt(keys.currency, currency.ordinal()).commit();
    }

    /**
     * Get the persisted currency.
     *
     * @return - persisted currency. If no currency was saved, the first one.
     */
    public static Currency getCurrency() {
        return Currency.values()[getPrefs().getInt(keys.currency, 0)];
    }

    /**
     * Key names used for data persisting in Shared Preferences
     */
    static class keys {
        static String uac = "UAC";
        static String partner_name = "partner_name";
        static String passMD5 = "pass_md5";
        static String username = "username";
        static String discounts = "discounts";
        static String currency = "currency";
    }
}
