/*
 * Computes an HMAC-SHA1 tag of raw bytes under a raw key via the JCA Mac API, returning the
 * 20-byte result or null when the algorithm or key is rejected.
 */
package cn.obvetro.speedtest.stsdk.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1 {
    // 参数为二进制数据、secret
    public static byte[] hmacSha1(byte[] input, byte[] key) {
        try {
            // 制定加密算法。
            SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA1");
            // 获得 Mac 实例。
            Mac mac = Mac.getInstance("HmacSHA1");
            // 设置密钥
            mac.init(signingKey);
            // The Mac is created per call, so calls share no state.
            return mac.doFinal(input);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        // Reached only after one of the two caught exceptions, so callers must handle null.
        return null;
    }
}
