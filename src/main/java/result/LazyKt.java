package result;

import y9.a_2;

abstract class LazyKt {
    /**
     * Mask 2 discards the lock argument, so the lazy value synchronizes on itself.
     */
    public static LazyValue lazy(a_2 initializer) {
        z9.k_2.e(initializer, "initializer");
        return new SynchronizedLazyImpl(initializer, null, 2, null);
    }
}
