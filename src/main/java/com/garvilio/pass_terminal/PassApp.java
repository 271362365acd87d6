/*
 * Application subclass that starts crash reporting and holds the signed-in user's name and
 * password in memory for the life of the process, reachable through a static accessor that
 * RestManager also uses to read the build's debuggable flag.
 */
package com.garvilio.pass_terminal;

import android.app.Application;
import android.text.TextUtils;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

@ReportsCrashes(
        mailTo="crash-reports@mail.example",
        resToastText=R.string.app_name)

public class PassApp extends Application {
    private static PassApp instance;
    private String username;
    private String password;

    @Override
    public void onCreate() {
        super.onCreate();
        ACRA.init(this);
        // Set only once onCreate runs, so getInstance returns null before then.
        instance = this;
    }

    public static PassApp getInstance() {
        return instance;
    }

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    public String getPassword() {
        return password;
    }

    public String getMD5Password() {
        // Gives the lowercase hex MD5 of the password, always 32 characters, or null when the
        // password is null or empty.
        return TextUtils.isEmpty(password) ? null : new String(Hex.encodeHex(DigestUtils.md5(password)));
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
