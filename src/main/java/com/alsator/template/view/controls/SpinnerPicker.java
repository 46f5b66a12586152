/*
 * Shows a list of named options as a dropdown. Each call to show builds a fresh, invisible spinner
 * over the option names, sized to the picker's bounds. It preselects the current option and opens
 * the list with a simulated click. A selection stores the chosen option and marks the session as
 * changed. When the window gets focus back after the list closes, the spinner is removed and the
 * listener gets onConfirm if something was chosen, or onCancel if not. The selection listener is
 * attached one message-queue pass later, so selection events raised while the spinner is being set
 * up are not taken as the user's choice.
 */
package com.alsator.template.view.controls;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

public final class SpinnerPicker extends PickerView implements AdapterView.OnItemSelectedListener {

    private static final class DropDownSpinner extends AppCompatSpinner {

        /**
         * Set by performClick and cleared on the next window focus gain. Only a focus gain that
         * follows a click reports the dropdown as closed.
         */
        private boolean clicked;

        private FocusCallback focusCallback;

        public DropDownSpinner(final Context context) {
            super(context);
        }

        @Override
        public void onWindowFocusChanged(final boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);

            // Focus comes back to the window once the opened dropdown is closed
            if (clicked && hasFocus) {
                clicked = false;

                if (focusCallback != null) {
                    focusCallback.onFocusGained();
                }
            }
        }

        @Override
        public boolean performClick() {
            clicked = true;
            return super.performClick();
        }

        public void setFocusCallback(FocusCallback setter) {
            this.focusCallback = setter;
        }

    }

    private interface FocusCallback {

        void onFocusGained();

    }

    public static final class SpinnerOption {

        private String name;

        private Object value;

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }

        public SpinnerOption(final String name, final Object value) {
            this.name = name;
            this.value = value;
        }

    }

    private DropDownSpinner popup;

    private List<SpinnerOption> options = new ArrayList<>();

    private boolean changed;

    private SpinnerOption optionSelected;

    /**
     * Attaches the picker as the spinner's selection listener. In its one call, both arguments are
     * the same picker.
     */
    private static void bindSelectionListener(final SpinnerPicker thiz, final SpinnerPicker self) {
        thiz.popup.setOnItemSelectedListener(self);
    }

    @Override
    public void show() {
        super.show();

        // Each opening starts unchanged, so closing without a pick reports a cancel.
        changed = false;

        List<String> list = new ArrayList<>();
        for (SpinnerOption op: options) {
            list.add(op.getName());
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final SpinnerPicker self = this;
        // A new spinner is made for every opening, and the focus callback removes it again
        // afterwards.
        popup = new DropDownSpinner(getContext());
        popup.setAdapter(adapter);
        popup.setVisibility(View.INVISIBLE);
        popup.setFocusCallback(new FocusCallback() {
            @Override
            public void onFocusGained() {
                // Removal and the listener call are posted instead of run during the focus-change
                // dispatch itself.
                popup.post(() -> {
                    removeView(popup);

                    if (getPickerListener() != null) {
                        boolean o = changed;
                        PickerListener pickerListener = getPickerListener();

                        if (o) {
                            pickerListener.onConfirm(self);
                        } else {
                            pickerListener.onCancel(self);
                        }
                    }
                });
            }
        });

        // The match is by identity, so a selected option that is not one of the listed instances
        // leaves the spinner at its default position.
        if (optionSelected != null) {
            for (int i = 0, l = options.size(); i < l; i++) {
                if (options.get(i) == optionSelected) {
                    popup.setSelection(i, false);
                }
            }
        }

        addView(popup);
        ViewFrame.Companion.applyFrame(popup, getBounds());
        // This opens the dropdown straight away and sets the click flag that the focus callback
        // depends on.
        popup.performClick();
        post(() -> bindSelectionListener(self, self));

        if (getPickerListener() != null) {
            getPickerListener().onShow(this);
        }
    }

    public SpinnerPicker(Context context) {
        super(context);
    }

    public SpinnerOption getOptionSelected() {
        return this.optionSelected;
    }

    public List<SpinnerOption> getOptions() {
        return this.options;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.changed = true;
        // The position indexes the options list. It matches the adapter only while the list is the
        // same one, in the same order, that was used when show ran.
        this.optionSelected = options.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (getPickerListener() != null) {
            getPickerListener().onCancel(this);
        }
    }

    /**
     * To be preselected on the next show, the option must be the same instance as an entry in the
     * options list.
     */
    public void setOptionSelected(final SpinnerOption setter) {
        this.optionSelected = setter;
    }

    /**
     * The list is stored as given. Changes made to it later show up on the next show.
     */
    public void setOptions(List<SpinnerOption> setter) {
        this.options = setter;
    }

}
