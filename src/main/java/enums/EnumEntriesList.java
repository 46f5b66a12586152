/*
 * Wraps an array of enum constants as a read-only list whose lookups go straight to the slot at
 * each constant's ordinal instead of scanning. Membership and index checks fetch that one slot and
 * compare by identity, so they give correct answers when the array is in declaration order.
 * Non-enum arguments give false or -1 without touching the array.
 */
package enums;

import java.io.Serializable;
import kotlin.collections.AbstractList;
import kotlin.enums.EnumEntries;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

final class EnumEntriesList extends AbstractList implements EnumEntries, Serializable {
    /**
     * Kept as the caller's array without a copy; size and get read it directly.
     */
    private final Enum[] entries;

    public EnumEntriesList(Enum[] entries) {
        super();
        Intrinsics.checkNotNullParameter(entries, "entries");
        this.entries = entries;
    }

    @Override
    public int getSize() {
        return this.entries.length;
    }

    public boolean containsEntry(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // getOrNull yields null when the ordinal is past the end, so a constant of a longer enum
        // gives false instead of throwing. For example, ordinal 5 in a two-entry list gives null,
        // and null != element gives false.
        return (Enum) ArraysKt.getOrNull(this.entries, element.ordinal()) == element;
    }

    @Override
    public Enum get(int index) {
        // Rejects any index outside 0 to size-1 with IndexOutOfBoundsException before the array is
        // read.
        AbstractList.Companion.checkElementIndex$kotlin_stdlib(index, this.entries.length);
        return this.entries[index];
    }

    @Override
    public final boolean contains(Object element) {
        return element instanceof Enum ? containsEntry((Enum) element) : false;
    }

    public int indexOfEntry(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        int ordinal = element.ordinal();
        return ((Enum) ArraysKt.getOrNull(this.entries, ordinal)) == element ? ordinal : -1;
    }

    public int lastIndexOfEntry(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // Only the single slot at the ordinal is ever checked, so the first and last index are the
        // same.
        return indexOf(element);
    }

    @Override
    public final int indexOf(Object element) {
        return element instanceof Enum ? indexOfEntry((Enum) element) : -1;
    }

    @Override
    public final int lastIndexOf(Object element) {
        return element instanceof Enum ? lastIndexOfEntry((Enum) element) : -1;
    }
}
