/*
 * Looks up a string resource by id, passing a null id through as a null result.
 */
package support;

import static kotlin.jvm.internal.Intrinsics.checkNotNullParameter;

import android.content.Context;

public final class StringResolver {
    public static final StringResolver INSTANCE;
    public final String resolveString(Context context, Integer i) {
        checkNotNullParameter(context, "context");
        // The Integer is unboxed only after the null test, so a null id never reaches getString.
        return (i != null) ? context.getResources().getString(i) : null;
    }

    private StringResolver() {}

    static {
        StringResolver instance = new StringResolver();
        INSTANCE = instance;
    }
}
