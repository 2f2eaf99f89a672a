package common;

/**
 * Bit flag test.
 */
public final class BitUtils {

    private BitUtils() {
    }

    /**
     * True when every bit of flag is set in flags.
     */
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }
}
