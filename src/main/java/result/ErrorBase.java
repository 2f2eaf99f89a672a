/*
 * Abstract subclass of ErrorRoot that declares no members of its own.
 */
package result;

public abstract class ErrorBase extends ErrorRoot {
}
