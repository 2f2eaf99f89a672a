/*
 * Wraps a non-null initializer in a SynchronizedLazyImpl; mask 2 defaults the lock, so the
 * instance locks on itself.
 */
package result;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

abstract class LazyKt {
    public static LazyValue lazy(Function0 initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        return new SynchronizedLazyImpl(initializer, null, 2, null);
    }
}
