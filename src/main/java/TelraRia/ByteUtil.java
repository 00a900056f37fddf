package TelraRia;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Byte and text helpers of the HTTP authenticators.
 */
final class ByteUtil {
    /** encode mode: MD5 digest of the bytes. */
    static final int MD5 = 6;
    /** encode mode: lower-case hexadecimal text of the bytes. */
    static final int HEX = 8;

    private ByteUtil() {
    }

    static byte[] toBytes(String s) {
        // Null gives an empty array, not an exception.
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    static String toText(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    /** Splits on sep; with trim set, parts are trimmed and empty ones dropped. */
    static String[] split(String s, String sep, boolean trim) {
        return StringUtil.split(s, trim, sep, trim);
    }

    /** MD5 (6) or hexadecimal (8) encoding; any other mode leaves the bytes as they are. */
    static byte[] encode(int mode, byte[] data) {
        if (mode == MD5) {
            try {
                return MessageDigest.getInstance("MD5").digest(data);
            } catch (NoSuchAlgorithmException e) {
                // Every Java platform must provide MD5, so this is not expected.
                throw new IllegalStateException(e);
            }
        }
        if (mode == HEX) {
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lower-case hex digits, high nibble first. The masks make
            // negative bytes work: -1 gives "ff".
            for (byte b : data) sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            return toBytes(sb.toString());
        }
        return data;
    }

    /** The value as count big-endian bytes: (1, 4) gives 00 00 00 01. */
    static byte[] intToBytes(int value, int count) {
        byte[] b = new byte[count];
        // Bytes fill from the end. A count below 4 drops the high bytes; above 4 the front is
        // zero-filled, because >>> brings in zeros.
        for (int i = count - 1; i >= 0; i--, value >>>= 8) b[i] = (byte) value;
        return b;
    }
}
