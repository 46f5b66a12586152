/*
 * Null-tolerant string helpers built on one trim, which maps null to null, and on isBlank, which
 * treats null, empty and whitespace-only text alike; the other methods combine these two.
 */
package support;

import static kotlin.jvm.internal.Intrinsics.checkNotNullParameter;

public final class StringUtils {
    public static final StringUtils INSTANCE;

    public final String firstNonBlank(String... values) {
        checkNotNullParameter(values, "values");
        for (String value : values) {
            // Returns the trimmed value: (null, "  ", " a ") gives "a", and no non-blank value, or
            // no values at all, gives null.
            if ( !INSTANCE.isBlank(value))
                return INSTANCE.trim(value);
        }
        return null;
    }

    public final boolean equalsIgnoreCaseTrimmed(String str1, String str2) {
        String ts1 = INSTANCE.trim(str1);
        String ts2 = INSTANCE.trim(str2);
        // Blank is not null here: "  " trims to an empty string, so comparing it with null gives
        // false, while two blank strings are equal.
        if ((ts1 == null) && (ts2 == null))
            return true;
        else if ((ts1 == null) && (ts2 != null))
            return false;
        else if ((ts1 != null) && (ts2 == null))
            return false;
        else
            return kotlin.text.StringsKt.equals(ts1, ts2, true);
    }

    public final boolean isBlank(String value) {
        CharSequence trimmed = INSTANCE.trim(value);
        return trimmed == null || trimmed.length() == 0;
    }

    public final boolean anyBlank(String... values) {
        checkNotNullParameter(values, "values");
        for (String value : values) {
            if (INSTANCE.isBlank(value))
                return true;
        }
        return false;
    }

    public final String joinNonBlank(String separator, String... values) {
        checkNotNullParameter(separator, "separator");
        checkNotNullParameter(values, "values");
        StringBuilder builder = null;
        for (String value : values) {
            if ( !INSTANCE.isBlank(value)) {
                if (builder == null)
                    builder = new StringBuilder();
                // Every appended value is non-blank, so the separator goes only between values.
                if (builder.length() > 0)
                    builder.append(separator);
                // Values are appended untrimmed: separator ", " over (" a", "", "b") gives " a,
                // b", and all-blank input gives null, not an empty string.
                builder.append(value);
            }
        }
        return (builder != null) ? builder.toString() : null;
    }

    public final String trim(String value) {
        return (value != null) ? kotlin.text.StringsKt.trim(value).toString() : null;
    }

    private StringUtils() {}

    static {
        StringUtils instance = new StringUtils();
        INSTANCE = instance;
    }
}
