package forms;

/**
 * Булево поле-отметка.
 */
public final class CheckboxField extends FormItem {
    /**
     * False by default. It is separate from the "IsSelected" property string, which setSelected
     * does not touch.
     */
    private boolean selected;

    /**
     * Возвращает внутреннее состояние отметки (true/false).
     */
    public final boolean getSelected() {
        return this.selected;
    }

    /**
     * Значение свойства `IsSelected` в виде строки.
     */
    public final String getIsSelected() {
        return getProperty("IsSelected");
    }

    /**
     * Устанавливает состояние отметки.
     *
     * @param selected новое значение: true = отмечено, false = снято
     */
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
}
