/*
 * Builds Failure values and rethrows the exception held in one, even a checked exception that the
 * method does not declare.
 */
package result;

import kotlin.jvm.internal.Intrinsics;

public abstract class ResultKt {
    public static final Object failure(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }

    public static final void throwOnFailure(Object obj) {
        if (obj instanceof Result.Failure) {
            // sneakyThrow always throws by itself, so this throw only lets the call read as a
            // throw statement.
            throw sneakyThrow(((Result.Failure) obj).exception);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
