package forms;

/**
 * Пустое поле без собственных данных.
 */
public final class EmptyField extends FormItem {
}
