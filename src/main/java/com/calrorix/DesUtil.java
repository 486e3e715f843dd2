/*
 * Derives a DES key from a string and uses it to encrypt strings to lowercase hex, decrypt hex
 * back to strings, or decrypt a whole stream; all three go through createCipher. Failures are
 * swallowed: the string methods return an empty string and decryptStream simply stops. md5 and
 * md5Hex are public helpers, and createCipher also relies on md5 to shape the key.
 */
package com.calrorix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil {

    private static Cipher createCipher(int mode, String key) {
        try {
            SecureRandom sr = new SecureRandom();
            // The key string is hashed to 16 MD5 bytes and DESKeySpec takes the first 8, so a key
            // string of any length gives a valid DES key.
            DESKeySpec dks = new DESKeySpec(md5(key.getBytes()));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);

            // Plain "DES" leaves the mode and padding to the provider's default. Encryption and
            // decryption agree because both come through here.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(mode, securekey, sr);
            return cipher;
        } catch (Exception e) {
            return null;
        }
    }

    public static String md5Hex(byte[] data) {
        // If MD5 is unavailable, md5 returns null and toHex turns that into null.
        return HexUtil.toHex(md5(data));
    }

    public static String md5Hex(String data) {
        if (data == null) {
            // A null input gives an empty string, not null.
            return "";
        }

        return md5Hex(data.getBytes());
    }

    public static byte[] md5(byte[] dataBytes) {
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (digest != null) {
            digest.update(dataBytes);
            return digest.digest();
        }

        return null;
    }

    public static String desEncrypt(String inputString, String keyString) {
        try {
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, keyString);
            if (cipher != null) {
                // The plaintext becomes bytes in the platform default charset, and desDecrypt
                // decodes with that same default.
                byte[] cipherText = cipher.doFinal(inputString.getBytes());
                return HexUtil.toHex(cipherText);
            }
        } catch (Exception e) {
        }

        return "";
    }

    public static String desDecrypt(String inputString, String keyString) {
        if (inputString == null) {
            return "";
        }
        try {
            Cipher cipher = createCipher(Cipher.DECRYPT_MODE, keyString);
            if (cipher != null) {
                // Hex with an odd number of digits loses its last digit. A non-hex digit throws,
                // and the method returns the empty result.
                byte[] arrayB = HexUtil.fromHex(inputString);
                byte[] cipherText = cipher.doFinal(arrayB);
                return new String(cipherText);
            }
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Closes both the input and the output before returning, whether or not decryption succeeded;
     * closing cin also closes in. Callers must not use either stream afterwards.
     */
    public static void decryptStream(InputStream in, OutputStream out, String mask) {
        CipherInputStream cin = null;
        try {
            Cipher cipher = createCipher(Cipher.DECRYPT_MODE, mask);
            cin = new CipherInputStream(in, cipher);
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = cin.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
                // out is flushed after every chunk of up to 1024 bytes, so it holds everything
                // decrypted before a later read fails.
                out.flush();
            }
        } catch (Exception exception) {
        } finally {
            if (null != cin) {
                try {
                    cin.close();
                } catch (IOException ignored) {
                }
            }

            if (null != out) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
