/*
 * Hashes a string with SHA-1 and renders the 20 digest bytes as concatenated signed decimal
 * numbers.
 */
package cn.obvetro.speedtest.stsdk.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 摘要
 */
public class Sha1 {

    public static String sha1(String key) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        // getBytes() encodes with the platform default charset.
        digest.update(key.getBytes());
        String sha1 = bytesToString(digest.digest());
        return sha1;
    }

    // 逐字节拼接有符号的十进制值（不是十六进制）
    private static String bytesToString(byte[] bytes){
       StringBuffer buffer = new StringBuffer();
       for (int i = 0; i < bytes.length; i++){
           // Bytes are appended as signed ints with no separator: 0x0A and 0xF0 give "10-16", so
           // the output is 20 to 80 characters long.
           buffer.append(bytes[i]);
       }
       return buffer.toString();
    }
}
