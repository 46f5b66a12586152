package forms;

import binding.DataBinder;

/**
 * Поле со ссылкой на сущность: хранит значение ключа/идентификатора (`reference`).
 */
public final class ReferenceField extends FormItem {
    private DataBinder reference;

    /**
     * Идентификатор/ключ сущности, на которую ссылается поле.
     *
     * @return связанное значение идентификатора
     */
    public final DataBinder getReference() {
        return this.reference;
    }

    /**
     * Устанавливает идентификатор/ключ сущности.
     *
     * @param dataBinder связанное значение идентификатора
     */
    public final void setReference(DataBinder dataBinder) {
        // Stored as given, null included. No event is fired, so observers see no change.
        this.reference = dataBinder;
    }
}
