package result;

/**
 * A value computed on first use; SynchronizedLazyImpl is the implementation that LazyKt hands out.
 */
public interface LazyValue {
    Object getValue();
}
