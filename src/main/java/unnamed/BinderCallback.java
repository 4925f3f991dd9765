package unnamed;

/**
 * The callback BinderWrapper keeps beside its service; it declares nothing of its own.
 */
public interface BinderCallback {
}
