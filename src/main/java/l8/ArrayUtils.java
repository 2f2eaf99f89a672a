package l8;

/**
 * Array search helper.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * Index of the first element equal to value, or -1.
     */
    public static int indexOf(int[] array, int value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }
}
