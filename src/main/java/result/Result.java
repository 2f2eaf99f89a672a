/*
 * Results are not wrapped objects: success returns the value itself, a failure is a Failure
 * holding a non-null exception, and isFailure and exceptionOrNull tell them apart with instanceof.
 * Companion is an empty holder instance.
 */
package result;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class Result implements Serializable {
    public static final Companion Companion = new Companion(null);

    /**
     * Any value that is not a Failure, null included, counts as success.
     */
    public static Object success(Object value) {
        return value;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public static final boolean isFailure(Object value) {
        return value instanceof Failure;
    }

    public static final Throwable exceptionOrNull(Object value) {
        if (value instanceof Failure) {
            return ((Failure) value).exception;
        }
        return null;
    }

    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable throwable) {
            Intrinsics.checkNotNullParameter(throwable, "exception");
            this.exception = throwable;
        }

        @Override
        public boolean equals(Object obj) {
            // Two failures are equal when their exceptions are, and the hash follows the exception
            // too.
            return (obj instanceof Failure) && Intrinsics.areEqual(this.exception, ((Failure) obj).exception);
        }

        @Override
        public int hashCode() {
            return this.exception.hashCode();
        }

        @Override
        public String toString() {
            return "Failure(" + this.exception + ')';
        }
    }
}
