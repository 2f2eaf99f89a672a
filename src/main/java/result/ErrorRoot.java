package result;

/**
 * Root of the error types; ErrorBase extends it.
 */
public abstract class ErrorRoot {
}
