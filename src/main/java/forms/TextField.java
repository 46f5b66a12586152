package forms;

import binding.DataBinder;
import kotlin.enums.EnumEntries;
import enums.EnumEntriesKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Поле ввода текста: тип клавиатуры, режим ввода (Single/Multi), иконка и текущий текст.
 */
public final class TextField extends MetadataField {
    /**
     * Only text announces changes. Icon, inputMode and keyboard are stored silently.
     */
    private String text;
    private DataBinder icon;
    /**
     * Both enum fields start with a default, and their setters reject null, so neither is ever
     * null.
     */
    private InputMode inputMode = InputMode.Single;
    private KeyboardType keyboard = KeyboardType.Standard;

    /**
     * Доступные варианты клавиатуры для ввода.
     */
    public enum KeyboardType {
        Standard,
        Numbers,
        Mail,
        Phone;

        // Список всех значений перечисления.
        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    }

    /**
     * Режимы ввода текста.
     */
    public enum InputMode {
        Single,
        Multi;

        // Список всех значений перечисления.
        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    }

    /**
     * Иконка поля.
     *
     * @return связанное значение иконки
     */
    public final DataBinder getIcon() {
        return this.icon;
    }

    /**
     * Возвращает текущую настройку `KeyboardType`.
     */
    public final KeyboardType getKeyboard() {
        return this.keyboard;
    }

    /**
     * Значение свойства KeyboardType.
     *
     * @return строковый идентификатор или null
     */
    public final String getKeyboardType() {
        // Property string read on each call. setKeyboard does not change it, and it does not feed
        // getKeyboard.
        return getProperty("KeyboardType");
    }

    /**
     * Текущий текст.
     */
    public final String getText() {
        return this.text;
    }

    /**
     * Возвращает режим ввода (single/multi).
     */
    public final InputMode getInputMode() {
        return this.inputMode;
    }

    /**
     * Тип ввода (свойство `InputType`).
     *
     * @return значение свойства `InputType` или null
     */
    public final String getInputType() {
        // Like getKeyboardType, this is independent of the inputMode field.
        return getProperty("InputType");
    }

    /**
     * Устанавливает иконку поля.
     *
     * @param dataBinder связанное значение иконки
     */
    public final void setIcon(DataBinder dataBinder) {
        // Null is accepted and clears the icon.
        this.icon = dataBinder;
    }

    /**
     * Устанавливает тип клавиатуры.
     *
     * @param keyboardType выбранный вариант клавиатуры
     */
    public final void setKeyboard(KeyboardType keyboardType) {
        Intrinsics.checkNotNullParameter(keyboardType, "<set-?>");
        this.keyboard = keyboardType;
    }

    /**
     * Устанавливает текст и вызывает нотификацию "text".
     *
     * @param text новый текст
     */
    public final void setText(String text) {
        this.text = text;
        // Fires after the write. Setting the same text again still fires.
        firePropertyChanged("text");
    }

    /**
     * Устанавливает режим ввода.
     *
     * @param inputMode Single — одно поле, Multi — многострочное
     */
    public final void setInputMode(InputMode inputMode) {
        Intrinsics.checkNotNullParameter(inputMode, "<set-?>");
        this.inputMode = inputMode;
    }
}
