/*
 * Single-method callback with no arguments, invoked through onComplete.
 */
package unnamed;

public interface CompletionListener {
    void onComplete();
}
