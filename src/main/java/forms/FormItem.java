package forms;

import app.project.ContainerNode;
import binding.DataBinder;

/**
 * Базовый тип элемента формы: хранит связанные значения и признаки состояния,
 * изменения признаков сопровождаются нотификацией.
 */
public class FormItem extends ContainerNode {
    /**
     * Only leadsSynced and loading announce changes. The DataBinder setters below store silently
     * and accept null.
     */
    private boolean leadsSynced;
    private boolean loading;
    private DataBinder error;
    private DataBinder label;
    private DataBinder choices;
    private DataBinder sortOrder;
    private DataBinder caption;
    private DataBinder placeholder;
    private DataBinder tooltip;
    private DataBinder value;
    private DataBinder hint;

    /**
     * Подсказка для поля (hint).
     *
     * @return связанное значение подсказки
     */
    public final DataBinder getHint() {
        return this.hint;
    }

    /**
     * Значение элемента.
     *
     * @return связанное значение
     */
    public final DataBinder getValue() {
        return this.value;
    }

    /**
     * Порядок сортировки элементов формы.
     *
     * @return связанное значение порядка сортировки
     */
    public final DataBinder getSortOrder() {
        return this.sortOrder;
    }

    /**
     * Короткий текст подсказки (tooltip).
     *
     * @return связанное значение подсказки
     */
    public final DataBinder getTooltip() {
        return this.tooltip;
    }

    /**
     * Placeholder binder. It stays null until setPlaceholder is called.
     */
    public final DataBinder getPlaceholder() {
        return this.placeholder;
    }

    /**
     * Возвращает подпись (caption) элемента.
     */
    public final DataBinder getCaption() {
        return this.caption;
    }

    /**
     * Набор вариантов элемента.
     *
     * @return связанное значение вариантов
     */
    public final DataBinder getChoices() {
        return this.choices;
    }

    /**
     * Основная метка (заголовок) элемента формы.
     *
     * @return текущая метка
     */
    public final DataBinder getLabel() {
        return this.label;
    }

    /**
     * Признак загрузки.
     *
     * @return true, если элемент в состоянии загрузки
     */
    public final boolean getLoading() {
        // False by default. It changes only through setLoading, which fires "isLoading".
        return this.loading;
    }

    public final FormItem withTitle(String title) {
        setTitle(title);
        return this;
    }

    /**
     * Flag behind the "isLeadsSynced" event. It stays false until set.
     */
    public final boolean getLeadsSynced() {
        return this.leadsSynced;
    }

    /**
     * Возвращает связанное значение ошибки.
     */
    public final DataBinder getError() {
        return this.error;
    }

    public final FormItem withId(String id) {
        setId(id);
        return this;
    }

    /**
     * Устанавливает подпись элемента.
     *
     * @param caption связанное значение подписи
     */
    public final void setCaption(DataBinder caption) {
        this.caption = caption;
    }

    /**
     * Устанавливает подсказку под полем.
     *
     * @param hint связанное значение подсказки
     */
    public final void setHint(DataBinder hint) {
        this.hint = hint;
    }

    /**
     * Stored as given, null included, with no event.
     */
    public final void setPlaceholder(DataBinder placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Устанавливает короткую подсказку (tooltip).
     *
     * @param tooltip связанное значение подсказки
     */
    public final void setTooltip(DataBinder tooltip) {
        this.tooltip = tooltip;
    }

    /**
     * Replaces the choices binder without an event.
     */
    public final void setChoices(DataBinder choices) {
        this.choices = choices;
    }

    /**
     * Устанавливает значение элемента.
     *
     * @param value связанное значение
     */
    public final void setValue(DataBinder value) {
        this.value = value;
    }

    /**
     * Устанавливает порядок сортировки для элемента.
     *
     * @param sortOrder связанное значение порядка сортировки
     */
    public final void setSortOrder(DataBinder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final void setLeadsSynced(boolean leadsSynced) {
        this.leadsSynced = leadsSynced;
        // The event name has an "is" prefix that the getter lacks. Observers must match this exact
        // string.
        firePropertyChanged("isLeadsSynced");
    }

    /**
     * Устанавливает основную метку элемента.
     *
     * @param label связанное значение метки
     */
    public final void setLabel(DataBinder label) {
        this.label = label;
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
        // The field is written before the event is fired. Setting an unchanged value still fires.
        firePropertyChanged("isLoading");
    }

    /**
     * Replaces the error binder without an event. Null clears it.
     */
    public final void setError(DataBinder error) {
        this.error = error;
    }
}
