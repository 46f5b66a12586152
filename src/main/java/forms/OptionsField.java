package forms;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Поле с перечнем вариантов. Родительский класс для
 * `SelectField` и `OptionsPlaceholder`. При обновлении выбранных опций
 * создаётся нотификация.
 */
public abstract class OptionsField extends MetadataField {
    /**
     * Starts empty and is never null, because the setter rejects null.
     */
    private List optionsSelected = CollectionsKt.emptyList();

    /**
     * Выбранные опции.
     *
     * @return список выбранных опций
     */
    public final List getOptionsSelected() {
        return this.optionsSelected;
    }

    /**
     * Устанавливает список выбранных опций.
     * Вызывает нотификацию "optionsSelected".
     *
     * @param list новый список опций
     */
    public final void setOptionsSelected(List list) {
        Intrinsics.checkNotNullParameter(list, "value");
        // Kept by reference, not copied. Changing the list afterwards raises no event.
        this.optionsSelected = list;
        firePropertyChanged("optionsSelected");
    }
}
