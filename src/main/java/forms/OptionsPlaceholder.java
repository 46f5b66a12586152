package forms;

/**
 * Поле с вариантами без дополнительного состояния или свойств.
 */
public final class OptionsPlaceholder extends OptionsField {
}
