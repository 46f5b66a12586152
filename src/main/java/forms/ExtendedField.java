package forms;

import binding.DataBinder;
import java.util.Date;
import java.util.Map;

/**
 *  Расширенное поле с дополнительными свойствами: опции, дата, имя, код, пользователь,
 *  признак активности и значение по умолчанию.
 */
public final class ExtendedField extends ContainerItem {
    /**
     * None of these setters fires an event. The map, date and binder are kept by reference, not
     * copied.
     */
    private Map options;
    /**
     * False until setEnabled(true) is called.
     */
    private boolean enabled;
    private DataBinder defaultValue;
    private Date date;
    private String name;
    /**
     * Boxed, so null means unset and is distinct from 0.
     */
    private Integer userId;
    private String code;

    /**
     * Код лида.
     *
     * @return строка кода
     */
    public final String getCode() {
        return this.code;
    }

    /**
     * Значение по умолчанию.
     *
     * @return связанное значение
     */
    public final DataBinder getDefaultValue() {
        return this.defaultValue;
    }

    /**
     * Дата
     *
     * @return дата
     */
    public final Date getDate() {
        return this.date;
    }

    /**
     * Имя дополнительного поля.
     *
     * @return имя поля
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Идентификатор пользователя лида.
     *
     * @return числовое значение
     */
    public final Integer getUserId() {
        return this.userId;
    }

    /**
     * Карта опций.
     *
     * @return структура опций
     */
    public final Map getOptions() {
        return this.options;
    }

    /**
     * Признак активности поля.
     *
     * @return true, если поле включено
     */
    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Устанавливает код лида.
     *
     * @param code строка кода
     */
    public final void setCode(String code) {
        this.code = code;
    }

    public final void setDefaultValue(DataBinder dataBinder) {
        this.defaultValue = dataBinder;
    }

    /**
     * Устанавливает дату
     *
     * @param date новая дата
     */
    public final void setDate(Date date) {
        // The Date is stored as given, so changing that object later changes this field's value
        // too.
        this.date = date;
    }

    /**
     * Устанавливает имя дополнительного поля.
     *
     * @param name строковое имя
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Включает/выключает поле.
     *
     * @param enabled true = активно
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Устанавливает идентификатор пользователя лида.
     *
     * @param userId числовое значение
     */
    public final void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * Устанавливает карту опций.
     *
     * @param map структура опций
     */
    public final void setOptions(Map map) {
        // Null is accepted, and getOptions then returns null.
        this.options = map;
    }
}
