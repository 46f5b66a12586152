package forms;

import kotlin.enums.EnumEntries;
import enums.EnumEntriesKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Поле выбора (single/multi). Выбранные значения (`optionsSelected`)
 * хранит родительский [OptionsField].
 */
public final class SelectField extends OptionsField {
    /**
     * Single by default. The setter rejects null, so this field never holds null.
     */
    private SelectMode inputMode = SelectMode.Single;

    /**
     * Поддерживаемые режимы выбора.
     */
    public enum SelectMode {
        Single,
        Multi;

        // Список всех значений перечисления.
        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    }

    /**
     * Возвращает режим выбора: единичный или множественный.
     */
    public final SelectMode getInputMode() {
        return this.inputMode;
    }

    /**
     * Тип ввода, заданный в свойствах.
     *
     * @return значение свойства InputType
     */
    public final String getInputType() {
        // Raw property string, independent of inputMode. The two are not kept in step.
        return getProperty("InputType");
    }

    /**
     * Устанавливает режим выбора.
     *
     * @param selectMode SelectMode.Single/Multi
     */
    public final void setInputMode(SelectMode selectMode) {
        Intrinsics.checkNotNullParameter(selectMode, "<set-?>");
        this.inputMode = selectMode;
    }
}
