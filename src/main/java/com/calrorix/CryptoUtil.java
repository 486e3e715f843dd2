/*
 * Uses the same AES/CBC space-padding scheme with two built-in keys. Each key is derived at class
 * load as the 32-character lowercase MD5 hex of a DataBus value, and the ASCII bytes of that hex
 * form a 32-byte key. Callers choose the contact key or the file key through the wrapper methods;
 * encrypt(String) is an alias for the contact key. encrypt pads and Base64-encodes, decrypt
 * decodes, decrypts and trims, and both return null on any failure.
 */
package com.calrorix;

import android.util.Base64;

import com.calrorix.android.contacts.common.DataBus;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    private static final String TAG = "CryptoUtil";

    private static final byte[] IV_BYTES = "0000000000000000".getBytes();
    /**
     * Both keys are computed once, when the class loads. md5 reads no static fields, so the order
     * of these initializers doesn't matter.
     */
    private static final byte[] contactKey = contactKeyBytes();
    private static final byte[] fileKey = fileKeyBytes();

    //联系人加密
    public static String encryptWithContactKey(String data) {
        return encrypt(data, contactKey);
    }

    public static String encrypt(String data) {
        return encryptWithContactKey(data);
    }

    //文件加密
    public static String encryptWithFileKey(String data) {
        return encrypt(data, fileKey);
    }

    public static String encrypt(String data, byte[] pKey) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(IV_BYTES);
            SecretKeySpec skeyspec = new SecretKeySpec(pKey, "AES");
            // A fresh Cipher is made on every call, so concurrent calls share no cipher state.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, skeyspec, ivSpec);
            //每16bytes的byte[]
            byte[] finalBytes = padToBlockSize(data).getBytes("utf-8");
            byte[] encodeBytes = cipher.doFinal(finalBytes);
            return new String(Base64.encode(encodeBytes, Base64.DEFAULT));
        } catch (Exception e) {
            return null;
        }
    }

    public static String decryptWithContactKey(String data) {
        return decrypt(data, contactKey);
    }

    public static String decryptWithFileKey(String data) {
        return decrypt(data, fileKey);
    }

    public static String decrypt(String data, byte[] pKey) {
        try {
            byte[] decode = Base64.decode(data, Base64.DEFAULT);

            IvParameterSpec ivSpec = new IvParameterSpec(IV_BYTES);
            SecretKeySpec keySpec = new SecretKeySpec(pKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decryptedBytes = cipher.doFinal(decode);
            String result = new String(decryptedBytes);
            // trim removes the padding spaces, and also any leading or trailing whitespace of the
            // original text.
            return result.trim();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 用空格把字符串的bytes.length补足到16的整数倍（已是整数倍时再补16个）
     */
    private static String padToBlockSize(String str) {
        int blockSize = 16;
        int bytesLength;
        try {
            bytesLength = str.getBytes("UTF-8").length % blockSize;
        } catch (UnsupportedEncodingException e) {
            bytesLength = str.length();
        }
        // Example: a 20-byte string has remainder 4 and gets 12 spaces, for 32 bytes.
        int padChars = blockSize - bytesLength;
        StringBuilder builder = new StringBuilder(str);
        for (int i = 0; i < padChars; i++) {
            builder.append(' ');
        }
        return builder.toString();
    }

    public static String md5(String s) {
        // A null s returns null. If MD5 is unavailable, the input itself is returned unchanged.
        String hash = s;
        if (s != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(s.getBytes());
                // Signum 1 reads the 16 digest bytes as a positive number. toString(16) then gives
                // lowercase hex with no sign but also no leading zeros, which the loop puts back.
                // Example: a digest whose first byte is 0x0a prints 31 digits and gets one '0' in
                // front.
                BigInteger bi = new BigInteger(1, digest.digest());
                hash = bi.toString(16);
                while (hash.length() < 32) {
                    hash = "0" + hash;
                }
            } catch (NoSuchAlgorithmException nsae) {
                // ignore
            }
        }
        return hash;
    }

    public static byte[] contactKeyBytes() {
        String hash = md5(getContactSeed());
        // The ASCII bytes of the hex text are used directly, so the key is 32 bytes long: an
        // AES-256 key.
        return (hash == null ? "" : hash).getBytes();
    }

    private static byte[] fileKeyBytes() {
        String hash = md5(DataBus.FILE_MASK);
        return (hash == null ? "" : hash).getBytes();
    }

    private static String getContactSeed() {
        return DataBus.CONTACT;
    }
}
