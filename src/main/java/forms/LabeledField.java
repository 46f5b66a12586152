/*
 * Adds a bound submit value and a plain password string to the base form item; both setters store
 * the value without firing any change notification.
 */
package forms;

import binding.DataBinder;

/**
 * Поле с меткой и значением
 */
public final class LabeledField extends FormItem {
    private DataBinder submit;
    private String password;

    public final DataBinder getSubmit() {
        return this.submit;
    }

    public final String getPassword() {
        return this.password;
    }

    public final void setSubmit(DataBinder submit) {
        this.submit = submit;
    }

    public final void setPassword(String password) {
        this.password = password;
    }
}
