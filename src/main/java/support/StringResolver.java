package support;

import static runtime.Checks.requireNamed;

import android.content.Context;

public final class StringResolver {
    public static final StringResolver INSTANCE;
    public final String resolveString(Context context, Integer i) {
        requireNamed(context, "context");
        // A null id gives null without any lookup. An unknown id makes Resources throw.
        return (i != null) ? context.getResources().getString(i) : null;
    }

    private StringResolver() {}

    static {
        StringResolver instance = new StringResolver();
        INSTANCE = instance;
    }
}
