package forms;

import binding.DataBinder;

/**
 * Поле с меткой и значением
 */
public final class LabeledField extends FormItem {
    private DataBinder value;
    /**
     * A plain String rather than a binder. It is stored with no event and may be null.
     */
    private String labelText;

    public final DataBinder getValue() {
        return this.value;
    }

    public final String getLabelText() {
        return this.labelText;
    }

    public final void setValue(DataBinder dataBinder) {
        this.value = dataBinder;
    }

    public final void setLabelText(String str) {
        this.labelText = str;
    }
}
