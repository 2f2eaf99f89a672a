package util;

/**
 * Byte array formatting.
 */
public final class ByteUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private ByteUtils() {
    }

    /**
     * Two lower-case hex digits per byte, e.g. a digest as its usual text form.
     */
    public static String toHexString(byte[] bytes) {
        char[] text = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            text[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0xF];
            text[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0xF];
        }
        return new String(text);
    }
}
