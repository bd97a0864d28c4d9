package cn.obvetro.speedtest.stsdk.crypto;

import java.security.NoSuchAlgorithmException;

/**
 * Request signature: the SHA-1 digest of the three values joined in the order given.
 */
public class SignUtil {

    public static String sign(String first, String second, String time) throws NoSuchAlgorithmException {
        // Plain concatenation with no separator, so ("ab", "c") and ("a", "bc") sign alike.
        return Sha1.sha1(first + second + time);
    }
}
