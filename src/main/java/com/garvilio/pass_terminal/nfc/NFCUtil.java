package com.garvilio.pass_terminal.nfc;

public class NFCUtil {

    /**
     * The tag id as one unsigned decimal number, its bytes read least significant first.
     */
    public static long getDec(byte[] bytes) {
        long result = 0;
        long factor = 1;
        for (int i = 0; i < bytes.length; ++i) {
            long value = bytes[i] & 0xffL;
            result += value * factor;
            factor *= 256L;
        }
        return result;
    }
}
