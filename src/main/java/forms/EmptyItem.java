package forms;

/**
 * Элемент формы без собственного состояния.
 */
public final class EmptyItem extends FormItem {
}
