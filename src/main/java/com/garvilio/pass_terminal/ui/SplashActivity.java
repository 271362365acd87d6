/*
 * Shows a fading splash, then signs the terminal in. It takes the stored UAC and currency or asks
 * for them, and fetches login credentials with a raw HTTP POST on a worker thread. It then hands
 * back to the calling thread to run a user check and a discount fetch before opening HomeActivity.
 * The handler and runnable fields carry the hand-off: fetchCredentials sets both before the worker
 * starts, and parseResponse posts the runnable on each parsed outcome. A rejected or failed user
 * check clears the UAC and restarts the prompt through onAnimationEnd.
 */
package com.garvilio.pass_terminal.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.garvilio.pass_terminal.PassApp;
import com.garvilio.pass_terminal.R;
import com.garvilio.pass_terminal.network.ApiConstants;
import com.garvilio.pass_terminal.network.RestManager;
import com.garvilio.pass_terminal.network.Services;
import com.garvilio.pass_terminal.network.URLParams;
import com.garvilio.pass_terminal.network.XMLUtil;
import com.garvilio.pass_terminal.network.data.DiscountsResponse;
import com.garvilio.pass_terminal.network.data.UsercheckResponse;
import com.garvilio.pass_terminal.persistence.AppPreferences;
import com.garvilio.pass_terminal.persistence.HashGenerator;
import com.garvilio.pass_terminal.ui.dialog.DialogConfirmationFactory;
import com.garvilio.pass_terminal.ui.dialog.DialogEnterUacWithCCY;
import com.garvilio.pass_terminal.ui.model.Currency;
import com.garvilio.pass_terminal.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.Charsets;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends Activity implements Animator.AnimatorListener {

    private ImageView imageViewMerchantLogo;
    private ViewGroup layoutPoweredBy;

    /**
     * Drives the splash fade. onBackPressed reads it to ignore back presses while it runs.
     */
    private AnimatorSet animatorSet;

    /**
     * Created in fetchCredentials on the calling thread's looper. The worker thread posts
     * mRunnable through it, so storage and the user check run back on that thread.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initViews();
        initData();
    }

    private void initViews() {
        imageViewMerchantLogo = findViewById(R.id.imageViewSplashMerchantLogo);
        layoutPoweredBy = findViewById(R.id.layoutSplashPoweredBy);

        animatorSet = new AnimatorSet();

        ObjectAnimator fadeInLogo = ObjectAnimator.ofFloat(imageViewMerchantLogo, "alpha", 0F, 1F).setDuration(600);
        ObjectAnimator fadeInFooter = ObjectAnimator.ofFloat(layoutPoweredBy, "alpha", 0F, 1F).setDuration(600);
        fadeInLogo.setInterpolator(new DecelerateInterpolator());
        fadeInFooter.setInterpolator(new DecelerateInterpolator());

        // The logo starts after 400 ms and the footer follows it, so the sequence ends about 1600
        // ms after start (400 + 600 + 600).
        animatorSet.setStartDelay(400);
        animatorSet.playSequentially(
                fadeInLogo,
                fadeInFooter
        );

        // Registering this activity makes onAnimationEnd start the sign-in flow once both fades
        // finish.
        animatorSet.addListener(this);

        animatorSet.start();
    }

    private void initData() {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    /**
     * Entry point of sign-in. The error dialogs also call it again with a null animator after
     * clearing the UAC, which brings back the UAC prompt.
     */
    @Override
    public void onAnimationEnd(Animator animation) {

        // An empty or absent stored UAC leads to a dialog that collects a UAC and currency.
        // Declining closes the whole task via finishAffinity.
        if (TextUtils.isEmpty(AppPreferences.getUAC())) {
            new DialogEnterUacWithCCY(this) {
                @Override
                public void onUACAction(String UAC, Currency currency, boolean userConfirmed) {
                    if (userConfirmed) {
                        fetchCredentials(UAC, currency);
                    } else {
                        finishAffinity();
                    }
                }
            };

        } else {

            // Stored values go through the same path, so they are written back unchanged before
            // the user check.
            fetchCredentials(AppPreferences.getUAC(), AppPreferences.getCurrency());
        }
    }

    /**
     * Order matters: the handler and runnable must exist before the worker thread starts, because
     * parseResponse posts the runnable from that thread.
     */
    private void fetchCredentials(final String UAC, final Currency currency) {

        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // The UAC is saved before it is verified. usercheck clears it again if the server
                // rejects the login or the call fails.
                AppPreferences.setUAC(UAC);
                AppPreferences.setCurrency(currency);
                usercheck();
            }
        };

        // Network I/O runs off the calling thread. Only the parsed credentials cross back, through
        // mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpURLConnection urlConnection = null;

                try {
                    URL url = new URL(ApiConstants.URL_LIFT_RS_BASE + ApiConstants.URL_LIFT_RS_GET_LOGIN_INFO);

                    urlConnection = (HttpURLConnection) url.openConnection();
                    // 20 s limits on both connecting and reading.
                    urlConnection.setReadTimeout(20000);
                    urlConnection.setConnectTimeout(20000);
                    urlConnection.setRequestMethod("POST");

                    urlConnection.setRequestProperty("Content-Type", "text/xml");

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    // The XML body is built from the UAC alone. parseResponse looks for a username
                    // and password in the reply.
                    String xmlBody = XMLUtil.generateAuthBody(UAC);

                    OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                    // getBytes uses the platform default charset.
                    out.write(xmlBody.getBytes());

                    out.flush();

                    // When an error stream exists, only the HTTP status message is parsed. Unless
                    // it contains <Username>, no credentials are set and the runnable is still
                    // posted.
                    if (urlConnection.getErrorStream() != null) {
                        //failure
                        parseResponse(urlConnection.getResponseMessage());
                    } else {
                        //success
                        parseResponse(StringUtil.readFullyAsString(urlConnection.getInputStream(), Charsets.UTF_8.displayName()));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on the worker thread. It only stores credentials in PassApp and posts mRunnable,
     * leaving all UI work to the handler's thread.
     */
    private void parseResponse(String resp) {

        // Empty or credential-free replies still post mRunnable, so the flow moves on to the user
        // check either way.
        if (TextUtils.isEmpty(resp)) {
            mHandler.post(mRunnable);
            System.out.println("Empty response");
        } else {

            //parse the response
            if (!resp.contains("<Username>")) {
                mHandler.post(mRunnable);
                System.out.println("Response doesnt contain values");
            } else {

                String usernameopen = "<Username>";
                String passwordopen = "<Password>";
                // Cuts from the first <Username> tag. Example: for
                // "<Username>abc</Username><Password>xyz</Password>", username is the text from
                // index 10 (the tag length) to the closing tag, "abc". data is then cut at
                // <Password>, and the same step gives "xyz".
                String data = resp.substring(resp.indexOf("<Username>"));
                String username = data.substring(usernameopen.length(), data.indexOf("</Username>"));
                data = data.substring(data.indexOf(passwordopen));
                String password = data.substring(passwordopen.length(), data.indexOf("</Password>"));

                // usercheck and fetchDiscounts read the username back from PassApp.
                PassApp.getInstance().setUsername(username);
                PassApp.getInstance().setPassword(password);

                mHandler.post(mRunnable);
            }
        }
    }

    /**
     * Signs the action name and username with HashGenerator and asks the server whether this login
     * is accepted. Acceptance stores the partner name and chains to fetchDiscounts.
     */
    private void usercheck() {

        String username = PassApp.getInstance().getUsername();

        Map<URLParams, String> hashParams = new HashMap<>();
        hashParams.put(URLParams.PARAM_ACTION, "usercheck");
        hashParams.put(URLParams.PARAM_USERNAME, username);
        // The hash is null when PassApp has no MD5 password, and it is passed on as is.
        String hash = HashGenerator.getHash(hashParams);

        RestManager.getInstance().getService(this, Services.class).usercheck(username, hash, new Callback<UsercheckResponse>() {
            @Override
            public void success(UsercheckResponse usercheckResponse, Response response) {

                // On an accepted login the partner name goes to preferences and discounts are
                // fetched next.
                if (usercheckResponse.loginok) {

                    AppPreferences.setPartnerName(usercheckResponse.partner_name);
                    fetchDiscounts();

                } else {

                    // Storing null removes the UAC from preferences. The dialog's onAnimationEnd
                    // call then falls into the prompt branch instead of retrying the rejected
                    // code.
                    AppPreferences.setUAC(null);

                    new DialogConfirmationFactory(SplashActivity.this)
                            .withMessage(getResources().getString(R.string.err_login_fail))
                            .withType(DialogConfirmationFactory.DialogType.GENERAL_OK)
                            .build(new DialogConfirmationFactory.DialogHandler() {
                                @Override
                                public void handleClick(DialogConfirmationFactory.DialogActionType dialogActionType) {
                                    onAnimationEnd(null);
                                }
                            });
                }
            }

            @Override
            public void failure(RetrofitError error) {

                // A transport or server error is handled like a rejected login: the UAC is dropped
                // and the prompt returns after OK.
                AppPreferences.setUAC(null);

                new DialogConfirmationFactory(SplashActivity.this)
                        .withMessage(getResources().getString(R.string.err_login_fail))
                        .withType(DialogConfirmationFactory.DialogType.GENERAL_OK)
                        .build(new DialogConfirmationFactory.DialogHandler() {
                            @Override
                            public void handleClick(DialogConfirmationFactory.DialogActionType dialogActionType) {
                                onAnimationEnd(null);
                            }
                        });
            }
        });
    }

    /**
     * Last step before the home screen. It signs the "discounts" action the same way as usercheck.
     */
    private void fetchDiscounts() {

        String username = PassApp.getInstance().getUsername();

        Map<URLParams, String> hashParams = new HashMap<>();
        hashParams.put(URLParams.PARAM_ACTION, "discounts");
        hashParams.put(URLParams.PARAM_USERNAME, username);
        String hash = HashGenerator.getHash(hashParams);

        RestManager.getInstance().getService(this, Services.class).discounts(username, hash, new Callback<DiscountsResponse>() {
            @Override
            public void success(DiscountsResponse discountsResponse, Response response) {

                // The whole reply is persisted as JSON; AppPreferences.getDiscounts later reads
                // back only its map.
                AppPreferences.setDiscounts(discountsResponse);

                Intent homeScreenActivityIntent = new Intent(SplashActivity.this, HomeActivity.class);
                startActivity(homeScreenActivityIntent);
                // finish removes the splash, so going back from HomeActivity does not return here.
                finish();
            }

            @Override
            public void failure(RetrofitError error) {

                // Without discounts the app does not continue: after OK the splash closes without
                // opening HomeActivity.
                new DialogConfirmationFactory(SplashActivity.this)
                        .withMessage(getResources().getString(R.string.err_no_discounts))
                        .withType(DialogConfirmationFactory.DialogType.GENERAL_OK)
                        .build(new DialogConfirmationFactory.DialogHandler() {
                            @Override
                            public void handleClick(DialogConfirmationFactory.DialogActionType dialogActionType) {
                                finish();
                            }
                        });
            }
        });
    }

    /**
     * Back is ignored while the fade runs. Afterwards the default behavior closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (!animatorSet.isRunning()) {
            super.onBackPressed();
        }
    }
}
