/*
 * Builds a request signature. The parameter values are joined in the order set by
 * URLParamsComparator and the stored MD5 password is appended. The SHA-1 of that string is
 * returned as lowercase hex, or null when no password is stored.
 */
package com.garvilio.pass_terminal.persistence;

import android.text.TextUtils;

import com.garvilio.pass_terminal.PassApp;
import com.garvilio.pass_terminal.network.URLParams;

import java.util.Arrays;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class HashGenerator {

    public static String getHash(Map<URLParams, String> params) {
        String hashString = "";

        String md5Password = PassApp.getInstance().getMD5Password();
        if (TextUtils.isEmpty(md5Password)) {
            return null;
        }

        // Keys that the comparator ranks equal collapse into one entry here, so only one of their
        // values is hashed.
        NavigableSet<URLParams> orderedParams = new TreeSet<>(new URLParams.URLParamsComparator());
        orderedParams.addAll(params.keySet());
        URLParams[] paramSet = new URLParams[orderedParams.size()];
        int counter = 0;
        for (URLParams param : orderedParams) {
            paramSet[counter++] = param;
        }
        Arrays.sort(paramSet, new URLParams.URLParamsComparator());

        for (URLParams param : paramSet) {
            // A null value is appended as the text "null".
            hashString += params.get(param);
        }
        hashString += md5Password;

        return new String(Hex.encodeHex(DigestUtils.sha1(hashString)));
    }
}
