/*
 * Builds and hands out two Retrofit adapters, one for the JSON API and one for the SOAP XML
 * service, each held in its own lazily created singleton. Callers fetch a singleton, then call
 * getService or getXmlService with their current Context to get a proxy for an interface such as
 * Services. Both adapters route failures to handleError. It closes the progress dialog, shows at
 * most one network-settings dialog at a time on the last Context passed in, and wraps the error in
 * a Throwable returned to Retrofit.
 */
package com.garvilio.pass_terminal.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;

import com.garvilio.pass_terminal.PassApp;
import com.garvilio.pass_terminal.R;
import com.garvilio.pass_terminal.ui.dialog.DialogConfirmation;
import com.garvilio.pass_terminal.ui.dialog.DialogConfirmationFactory;
import com.garvilio.pass_terminal.ui.dialog.DialogFactory;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.android.AndroidLog;

public class RestManager implements ErrorHandler {

    /**
     * Each private constructor stores itself in its own field, and getInstance or getXmlInstance
     * creates it on the first call.
     */
    private static RestManager mInstance;
    private static RestManager mXmlInstance;

    private RestAdapter restAdapter;
    private RestAdapter xmlRestAdapter;

    /**
     * Last Context given to getService or getXmlService; handleError shows dialogs and starts
     * activities on it, so it belongs to whichever caller asked most recently.
     */
    private Context mContext;

    /**
     * Static and shared by both adapters; it is non-null while the network dialog is open, which
     * stops a second failure from stacking another dialog.
     */
    public static DialogConfirmation dialogConfirmation;

    private RestManager() {
        mInstance = this;
        buildAdapter();
    }

    /**
     * The argument only tells this constructor apart from the JSON one.
     */
    private RestManager(String xml) {
        mXmlInstance = this;
        buildXmlAdapter();
    }

    private void buildAdapter() {
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(ApiConstants.URL_BASE_API);
        builder.setErrorHandler(this);
        builder.setLogLevel(logLevel()).setLog(new AndroidLog("RETROFIT"));
        builder.setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // Every JSON request is labelled as JSON, whatever its body.
                request.addHeader("Content-Type", "application/json");
            }
        });
        restAdapter = builder.build();
    }

    private void buildXmlAdapter() {
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(ApiConstants.URL_LIFT_RS_BASE);
        builder.setErrorHandler(this);
        builder.setLogLevel(logLevel()).setLog(new AndroidLog("RETROFIT"));
        builder.setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // SOAP bodies are plain strings, so this header marks them as XML.
                request.addHeader("Content-Type", "text/xml");
            }
        });
        xmlRestAdapter = builder.build();
    }

    /**
     * Requests and answers carry the password hash, PINs and card IDs: only a debuggable build
     * logs them.
     */
    private static RestAdapter.LogLevel logLevel() {
        // Reads the debuggable flag from the ApplicationInfo. PassApp.onCreate must have run
        // first, since getInstance is null before that.
        boolean debuggable = (PassApp.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debuggable ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE;
    }

    public static RestManager getInstance() {
        if (mInstance == null)
            new RestManager();
        return mInstance;
    }

    public static RestManager getXmlInstance() {
        if (mXmlInstance == null)
            new RestManager("");
        return mXmlInstance;
    }

    public <T> T getService(Context context, Class<T> restServiceClass) {
        this.mContext = context;
        return restAdapter.create(restServiceClass);
    }

    public <T> T getXmlService(Context context, Class<T> restServiceClass) {
        this.mContext = context;
        return xmlRestAdapter.create(restServiceClass);
    }

    @Override
    public Throwable handleError(RetrofitError cause) {
        System.out.println(cause.toString());

        DialogFactory.dismissProgressDialog();

        String msgTmp = null;

        // Only NETWORK failures get a user message; HTTP, conversion and unexpected errors leave
        // msgTmp null and show no dialog.
        switch (cause.getKind()) {
            case NETWORK:
                msgTmp = mContext.getResources().getString(R.string.err_no_internet);
            break;
        }

        if (null != msgTmp) {
            final String message = msgTmp;
            // A dialog needs an Activity and the UI thread, so it is posted there rather than
            // shown on the thread that calls the handler.
            if (null != mContext && mContext instanceof Activity) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != dialogConfirmation) {
                            System.out.println("RestManager.run: Dialog exists");
                        } else {
                            System.out.println("RestManager.run: Show dialog");
                            dialogConfirmation = new DialogConfirmationFactory((Activity) mContext).withMessage(message).withType(DialogConfirmationFactory.DialogType.SETTINGS_NETWORK).build(new DialogConfirmationFactory.DialogHandler() {
                                @Override
                                public void handleClick(DialogConfirmationFactory.DialogActionType dialogActionType) {
                                    // EXIT closes the whole task, and the other action opens Wi-Fi
                                    // settings. Either way the field is cleared so a later failure
                                    // can show the dialog again.
                                    if (dialogActionType == DialogConfirmationFactory.DialogActionType.EXIT) {
                                        dialogConfirmation = null;
                                        ((Activity) mContext).finishAffinity();
                                    } else {
                                        checkNetwork();
                                        dialogConfirmation = null;
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        // Other kinds fall back to the enum name, so an HTTP failure yields a Throwable whose
        // message is "HTTP", with the original error as its cause.
        if (null == msgTmp)
            msgTmp = cause.getKind().name();

        return new Throwable(msgTmp, cause);
    }

    private void checkNetwork() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        mContext.startActivity(intent);
    }
}
