package result;

/**
 * Sentinel that SynchronizedLazyImpl holds until its initializer has run.
 */
final class UninitializedValue {
    static final UninitializedValue INSTANCE = new UninitializedValue();

    private UninitializedValue() {
    }
}
