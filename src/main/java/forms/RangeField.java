package forms;

import binding.DataBinder;

/**
 * Диапазонное поле (минимум/максимум).
 */
public final class RangeField extends FormItem {
    /**
     * Both start null. Neither setter compares min with max or fires an event, so any order is
     * stored as given.
     */
    private DataBinder min;
    private DataBinder max;

    /**
     * Значение верхней границы.
     *
     * @return верхнее значение диапазона
     */
    public final DataBinder getMax() {
        return this.max;
    }

    /**
     * Значение нижней границы.
     *
     * @return нижнее значение диапазона
     */
    public final DataBinder getMin() {
        return this.min;
    }

    /**
     * Устанавливает верхнюю границу диапазона.
     *
     * @param dataBinder связанное значение
     */
    public final void setMax(DataBinder dataBinder) {
        this.max = dataBinder;
    }

    /**
     * Устанавливает нижнюю границу диапазона.
     *
     * @param dataBinder связанное значение
     */
    public final void setMin(DataBinder dataBinder) {
        this.min = dataBinder;
    }
}
