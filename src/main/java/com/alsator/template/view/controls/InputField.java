/*
 * Builds a themed text box with a white fill, rounded corners and a thin black border, placed with
 * a ViewFrame and, when a container is given, added to it. The constructor stores the params,
 * creates the watcher list and then styles the view, in that order. The field keeps its own list
 * of TextWatchers. That list lets setInputType and setSingleLine take every watcher off, make the
 * framework call, and put them back in the same order. A disabled field is drawn at 30% opacity.
 */
package com.alsator.template.view.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

import theme.Theme;

public final class InputField extends AppCompatEditText {

    private final InputParams params;

    /**
     * Mirrors the watchers registered through this class so they can be taken off and put back. It
     * stays null while the super constructor runs.
     */
    private List<TextWatcher> watchers;

    private void setupView() {
        // Uses the padding from the params when set, otherwise the theme padding. It becomes the
        // frame's start offset.
        final int padding = params.getPadding() != null ? params.getPadding() : Theme.Companion.getPadding();
        // The width fills the container minus the padding on both sides. For example, a 360 px
        // container with 16 px padding gives 328. Without a container the width is 0.
        final int m = params.getContainer() != null ? ViewFrame.Companion.frameOf(params.getContainer()).width - (params.getPadding() != null ? params.getPadding() : Theme.Companion.getPadding()) * 2 : 0;
        // The fixed 40-unit height is converted to pixels through the theme.
        final int height = Theme.Companion.toPx(getContext(), 40.0f);

        ViewFrame.Companion.applyFrame(this, new ViewFrame(padding, 0, m, height));

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(Theme.Companion.cornerRadius());
        gd.setColor(Color.WHITE);
        gd.setStroke(Theme.Companion.toPx(getContext(), 1.0f), Color.BLACK);

        setBackground(gd);
        setTextColor(Theme.Companion.getTextColor());
        setTypeface(Theme.Companion.typeface());
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Theme.Companion.textSize());
        setHint(params.getHint());
        // This goes through the override below, which reads the watcher list, so the list must
        // already exist when setupView runs.
        setInputType(InputType.TYPE_CLASS_TEXT);
        setGravity(Gravity.CENTER_VERTICAL);
        // The inner text padding always comes from the theme, whatever padding the params give.
        setPadding(Theme.Companion.getPadding(), 0, Theme.Companion.getPadding(), 0);

        if (params.getContainer() != null) {
            params.getContainer().addView(this);
        }

        // The integer form of setFocusable exists only from API 26 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setFocusable(View.FOCUSABLE);
        }
    }

    private void updateAlpha() {
        setAlpha(isEnabled() ? 1.0f : 0.3f);
    }

    public InputField(final Context context, final InputParams parameters) {
        super(context);

        this.params = parameters;
        // This must come before setupView, because setupView calls setInputType, which copies this
        // list.
        this.watchers = new ArrayList<>();

        setupView();
        updateAlpha();
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);

        // The super constructor may register watchers before the list exists
        if (watchers == null) return;

        watchers.add(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);

        // Removes the first matching entry from the mirror list, keeping it in step with the
        // framework's list.
        watchers.remove(watcher);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        updateAlpha();
    }

    @Override
    public void setInputType(int inputType) {
        // The loop works on a copy because removeTextChangedListener changes the list it would
        // otherwise be reading.
        List<TextWatcher> m = new ArrayList<>(watchers);

        for (TextWatcher watcher: m) {
            removeTextChangedListener(watcher);
        }

        // super.setInputType can replace the typeface, for instance with password types, so the
        // current one is saved and put back right after.
        Typeface tf = getTypeface();

        super.setInputType(inputType);
        super.setTypeface(tf);

        for (TextWatcher watcher: m) {
            addTextChangedListener(watcher);
        }
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        // The watchers are taken off and put back in the same way as in setInputType, so none is
        // registered while the single-line mode changes.
        List<TextWatcher> m = new ArrayList<>(watchers);

        for (TextWatcher watcher: m) {
            removeTextChangedListener(watcher);
        }

        super.setSingleLine(singleLine);

        for (TextWatcher watcher: m) {
            addTextChangedListener(watcher);
        }
    }

    /**
     * Builder-style settings read once by the constructor. A null padding falls back to the theme,
     * and a null container leaves the field unattached and 0 wide.
     */
    public final static class InputParams {

        private ViewGroup container;

        private Integer padding;

        private String hint;

        public Integer getPadding() {
            return padding;
        }

        public InputParams setPadding(final Integer padding) {
            this.padding = padding;
            return this;
        }

        public ViewGroup getContainer() {
            return container;
        }

        public InputParams setContainer(final ViewGroup container) {
            this.container = container;
            return this;
        }

        public String getHint() {
            return hint;
        }

        public InputParams setHint(final String hint) {
            this.hint = hint;
            return this;
        }

    }

}
