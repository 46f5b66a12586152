/*
 * Abstract base for controls that open a picker. Each starts from the empty frame with a null
 * third constructor argument. It holds one listener, which subclasses tell when the picker is
 * shown, confirmed or cancelled.
 */
package com.alsator.template.view.controls;

import android.content.Context;

public abstract class PickerView extends ControlView {

    public interface PickerListener {

        void onShow(final PickerView view);

        void onConfirm(final PickerView view);

        void onCancel(final PickerView view);

    }

    /**
     * There is at most one listener; setting a new one replaces the old, and null stops all
     * notifications.
     */
    private PickerListener pickerListener;

    public PickerView(final Context context) {
        super(context, ViewFrame.Companion.getEmptyFrame(), null);
    }

    public final PickerListener getPickerListener() {
        return this.pickerListener;
    }

    public final void setPickerListener(final PickerListener setter) {
        this.pickerListener = setter;
    }

}
