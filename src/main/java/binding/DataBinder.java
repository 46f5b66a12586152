/*
 * Connects one DataSource and an optional Listener around a context object. Change requests go to
 * the source's onChange, and notifyListener forwards an update to the listener. release drops all
 * three references, after which change always returns false and notifyListener does nothing, so a
 * released binder is inert rather than throwing.
 */
package binding;

import static kotlin.jvm.internal.Intrinsics.checkNotNullParameter;

public final class DataBinder {
    private Listener listener;
    private DataSource dataSource;
    private Object context;

    public final void release() {
        listener = null;
        dataSource = null;
        context = null;
    }

    /**
     * Asks the source with check set to true and returns its answer.
     */
    public final boolean notifyChanged(Object arg) {
        return change(arg, true);
    }

    /**
     * Sends the same request with check false and discards the source's answer.
     */
    public final void invalidate(Object arg) {
        change(arg, false);
    }

    /**
     * Returns false once released or when the data source declines the change. check is passed
     * through as is.
     */
    public final boolean change(Object arg, boolean check) {
        // Read into a local so the null test and the call use the same reference.
        DataSource dataSource = this.dataSource;
        return (dataSource != null && dataSource.onChange(this, arg, check));
    }

    public final Object getContext() {
        return context;
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public DataBinder(DataSource dataSource, Object context) {
        checkNotNullParameter(dataSource, "dataSource");
        checkNotNullParameter(context, "context");
        this.dataSource = dataSource;
        this.context = context;
    }

    // Default-argument bridge: bit 0 of mask replaces arg with null.
    public static boolean notifyChangedWithDefaults(DataBinder binder, Object arg, int mask, Object unused) {
        // Example: mask 1 sends null and mask 0 sends arg; other bits and the last parameter are
        // ignored.
        return binder.notifyChanged((mask & 1) != 0 ? null : arg);
    }

    // Default-argument bridge: bit 0 of mask replaces arg with null.
    public static void invalidateWithDefaults(DataBinder binder, Object arg, int mask, Object unused) {
        binder.invalidate((mask & 1) != 0 ? null : arg);
    }

    public interface DataSource {
        boolean onChange(DataBinder binder, Object arg, boolean check);
    }

    public interface Listener {
        void onUpdate(DataBinder binder);
    }

    public final void notifyListener() {
        Listener listener;
        if ((listener = this.listener) != null) {
            listener.onUpdate(this);
        }
    }
}
