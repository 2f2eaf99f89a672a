package result;

abstract class ExceptionsKt {
    public static void addSuppressed(Throwable $this$addSuppressed, Throwable exception) {
        z9.k_2.e($this$addSuppressed, "<this>");
        z9.k_2.e(exception, "exception");
        // Skips adding a throwable to itself, because Java's Throwable forbids self-suppression.
        if ($this$addSuppressed != exception) {
            u9.b_2.a.a($this$addSuppressed, exception);
        }
    }
}
