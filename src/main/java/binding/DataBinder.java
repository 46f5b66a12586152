package binding;

import static kotlin.jvm.internal.Intrinsics.checkNotNullParameter;

public final class DataBinder {
    private Listener listener;
    private DataSource dataSource;
    private Object context;

    /**
     * After release, change always returns false, notifyListener does nothing and getContext
     * returns null.
     */
    public final void release() {
        listener = null;
        dataSource = null;
        context = null;
    }

    public final boolean notifyChanged(Object obj) {
        return change(obj, true);
    }

    public final void invalidate(Object obj) {
        change(obj, false);
    }

    /**
     * Returns false once released or when the data source declines the change. z is passed through
     * as is.
     */
    public final boolean change(Object obj, boolean z) {
        DataSource dataSource = this.dataSource;
        return (dataSource != null && dataSource.onChange(this, obj, z));
    }

    public final Object getContext() {
        return context;
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public DataBinder(DataSource dataSource, Object obj) {
        checkNotNullParameter(dataSource, "dataSource");
        checkNotNullParameter(obj, "context");
        this.dataSource = dataSource;
        this.context = obj;
    }

    // Default-argument bridge: bit 0 of mask replaces obj with null.
    public static boolean notifyChangedWithDefaults(DataBinder binder, Object obj, int mask, Object unused) {
        return binder.notifyChanged((mask & 1) != 0 ? null : obj);
    }

    // Default-argument bridge: bit 0 of mask replaces obj with null.
    public static void invalidateWithDefaults(DataBinder binder, Object obj, int mask, Object unused) {
        binder.invalidate((mask & 1) != 0 ? null : obj);
    }

    public interface DataSource {
        boolean onChange(DataBinder binder, Object obj, boolean z);
    }

    public interface Listener {
        void onUpdate(DataBinder binder);
    }

    /**
     * The field is copied once so the null check and the call see the same listener.
     */
    public final void notifyListener() {
        Listener listener;
        if ((listener = this.listener) != null) {
            listener.onUpdate(this);
        }
    }
}
