/*
 * Maps profile fields to integer codes, with a reverse lookup from code to field.
 */
package support;

import kotlin.enums.EnumEntries;

import enums.EnumEntriesKt;

public enum ProfileField {

    firstName(1),
    lastName(2),
    code(5);

    /**
     * Cached because values() returns a new array on each call; fromValue scans this array
     * instead.
     */
    private static final ProfileField[] VALUES = values();
    public static final ProfileField.Companion Companion = new ProfileField.Companion();

    private final int value;

    public static final ProfileField[] cachedValues() {
        return VALUES;
    }

    public final int getValue() {
        return this.value;
    }

    private ProfileField(int value) {
        this.value = value;
    }

    public static final class Companion {
        public final ProfileField fromValue(int id) {
            ProfileField[] entries = ProfileField.cachedValues();

            for (ProfileField entry : entries) {
                if (entry.getValue() == id)
                    return entry;
            }
            // Unknown codes give null, not an exception: fromValue(3) is null and fromValue(5) is
            // code.
            return null;
        }

        private Companion() {
        }
    }

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
}
