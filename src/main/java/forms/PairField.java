package forms;

import binding.DataBinder;

/**
 * Группа двух значений на основе `ContainerItem`; значения задаются независимо.
 */
public final class PairField extends ContainerItem {
    /**
     * The two values are independent. Setting one leaves the other unchanged, and neither setter
     * fires an event.
     */
    private DataBinder first;
    private DataBinder second;

    /** Первое значение группы. */
    public final DataBinder getFirst() {
        return this.first;
    }

    /** Второе значение группы. */
    public final DataBinder getSecond() {
        return this.second;
    }

    /**
     * Устанавливает первое значение.
     *
     * @param dataBinder связанное значение
     */
    public final void setFirst(DataBinder dataBinder) {
        this.first = dataBinder;
    }

    /**
     * Устанавливает второе значение.
     *
     * @param dataBinder связанное значение
     */
    public final void setSecond(DataBinder dataBinder) {
        this.second = dataBinder;
    }
}
