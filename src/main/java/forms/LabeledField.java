package forms;

import binding.DataBinder;

/**
 * Поле с меткой и значением
 */
public final class LabeledField extends FormItem {
    private DataBinder value2;
    /**
     * A plain String rather than a binder. It is stored with no event and may be null.
     */
    private String labelText;

    public final DataBinder getValue2() {
        return this.value2;
    }

    public final String getLabelText() {
        return this.labelText;
    }

    public final void setValue2(DataBinder dataBinder) {
        this.value2 = dataBinder;
    }

    public final void setLabelText(String str) {
        this.labelText = str;
    }
}
