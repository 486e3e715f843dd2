/*
 * Encrypts and decrypts strings with AES in CBC mode, using a key given as a string, and passes
 * the ciphertext around as Base64 text. The cipher adds no padding of its own, so encrypt pads the
 * UTF-8 bytes with spaces to whole 16-byte blocks. decrypt trims those spaces off again. Both
 * methods return null on any failure instead of throwing.
 */
package com.calrorix;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    private static final String TAG = "AesUtil";

    /**
     * Both directions build their IV from these bytes, so decrypt matches encrypt only because
     * they share them.
     */
    private static final byte[] IV_BYTES = "0000000000000000".getBytes();
    private static final AlgorithmParameterSpec ivSpec = new IvParameterSpec(IV_BYTES);

    /**
     * Every encrypt call shares this Cipher and initializes it again each time. It stays null if
     * the provider lacks the transformation; encrypt then ends in its catch and returns null.
     */
    private static Cipher cipher = null;

    static {
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    public static String encrypt(String data, String pKey) {
        try {
            // The key is the platform-default bytes of pKey. AES accepts only 16, 24 or 32 bytes,
            // so any other length makes init throw and the method return null.
            SecretKeySpec skeyspec = new SecretKeySpec(pKey.getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeyspec, ivSpec);
            //每16bytes的byte[]
            byte[] finalBytes = padToBlockSize(data).getBytes("utf-8");
            byte[] encodeBytes = cipher.doFinal(finalBytes);
            return new String(Base64.encode(encodeBytes, Base64.DEFAULT));
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String data, String pKey) {
        try {
            // If the decoded bytes are not a multiple of 16, doFinal throws under NoPadding and
            // the method returns null.
            byte[] decode = Base64.decode(data, Base64.DEFAULT);

            // decrypt builds its own Cipher and IV spec, so it never touches the shared cipher
            // that encrypt initializes.
            IvParameterSpec ivSpec = new IvParameterSpec(IV_BYTES);
            SecretKeySpec keySpec = new SecretKeySpec(pKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decryptedBytes = cipher.doFinal(decode);
            String result = new String(decryptedBytes);
            // trim removes the padding spaces, and also any leading or trailing whitespace that
            // was in the original text.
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
        // Example: "hello" is 5 bytes and 5 % 16 = 5, so 11 spaces bring it to 16 bytes. A 16-byte
        // string has remainder 0 and gets a full 16 more.
        int padChars = blockSize - bytesLength;
        StringBuilder builder = new StringBuilder(str);
        for (int i = 0; i < padChars; i++) {
            builder.append(' ');
        }
        return builder.toString();
    }
}
