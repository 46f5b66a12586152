package enums;

import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;

/**
 * Returns a new read-only [EnumEntries] list with entries of the given enum [entries].
 *
 * The elements in the list are in the same order as in the given array.
 */
public abstract class EnumEntriesKt {
    public static final EnumEntries enumEntries(Enum[] entries) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        // The list wraps this array itself rather than a copy, so later writes to the array show
        // through.
        return new EnumEntriesList(entries);
    }
}
