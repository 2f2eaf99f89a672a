/*
 * Computes a value on first request and caches it with double-checked locking: a volatile read
 * returns a cached value without locking, otherwise the lock, the instance itself when none is
 * given, guards a second check and a single call of the initializer.
 */
package result;

import java.io.Serializable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

final class SynchronizedLazyImpl implements LazyValue, Serializable {
    private Function0 initializer;
    private final Object lock;
    /**
     * The sentinel separates a value not yet computed from a computed null.
     */
    private volatile Object _value = UninitializedValue.INSTANCE;

    public SynchronizedLazyImpl(Function0 initializer, Object lock) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        this.lock = lock == null ? this : lock;
    }

    public SynchronizedLazyImpl(Function0 initializer, Object lock, int mask, DefaultConstructorMarker marker) {
        this(initializer, (mask & 2) != 0 ? null : lock);
    }

    public boolean isInitialized() {
        return this._value != UninitializedValue.INSTANCE;
    }

    @Override
    public Object getValue() {
        Object result;
        Object value = this._value;
        UninitializedValue uninitialized_value = UninitializedValue.INSTANCE;
        if (value != uninitialized_value) {
            return value;
        }
        synchronized (this.lock) {
            result = this._value;
            if (result == uninitialized_value) {
                Function0 init = this.initializer;
                Intrinsics.checkNotNull(init);
                result = init.invoke();
                this._value = result;
                // Dropping the initializer releases what it references; if invoke throws, nothing
                // is stored and the next call retries.
                this.initializer = null;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // toString never triggers the computation.
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
