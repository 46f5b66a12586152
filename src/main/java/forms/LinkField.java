package forms;

import binding.DataBinder;

/**
 * Поле-ссылка. Хранит текущую ссылку в `link`.
 */
public final class LinkField extends FormItem {
    private DataBinder link;

    /**
     * Текущее значение ссылки.
     *
     * @return значение ссылки
     */
    public final DataBinder getLink() {
        return this.link;
    }

    /**
     * Устанавливает ссылку.
     *
     * @param dataBinder связанное значение ссылки
     */
    public final void setLink(DataBinder dataBinder) {
        // Replaces the link binder without an event. Null is accepted.
        this.link = dataBinder;
    }
}
