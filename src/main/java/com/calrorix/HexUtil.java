/*
 * Converts byte arrays to lowercase hex strings and back, two digits per byte.
 */
package com.calrorix;

public class HexUtil {

    public static String toHex(byte[] binaryData) {
        // A null or empty array gives null rather than an empty string.
        if (binaryData == null || binaryData.length <= 0) return null;

        StringBuilder sb = new StringBuilder(binaryData.length * 2);

        for (int i = 0; i < binaryData.length; ++i) {
            // The & 15 drops the sign bits that >> 4 carries in. Example: byte -1 shifts to -1,
            // masks to 15 and prints 'f'.
            sb.append("0123456789abcdef".charAt(binaryData[i] >> 4 & 15));
            sb.append("0123456789abcdef".charAt(binaryData[i] & 15));
        }

        return sb.toString();
    }

    public static byte[] fromHex(String hex) {
        if (hex.length() < 1) return null;
        // An odd-length string loses its last digit, an empty string gives null, and a non-hex
        // digit throws NumberFormatException. Example: "0aff" gives 0*16+10 = 10 and 15*16+15 =
        // 255, which casts to byte -1.
        byte[] bytes = new byte[hex.length() / 2];

        for (int i = 0; i < hex.length() / 2; ++i) {
            bytes[i] = (byte) (
                    Integer.parseInt(hex.substring(i * 2, 1 + i * 2), 16) * 16 +
                            Integer.parseInt(hex.substring(1 + i * 2, 2 + i * 2), 16)
            );
        }

        return bytes;
    }


}
