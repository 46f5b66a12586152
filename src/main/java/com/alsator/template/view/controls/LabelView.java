/*
 * Creates a non-clickable, multi-line label whose whole setup happens once in the constructor. The
 * text style is taken from LabelParams, and the theme fills in any value left null. A ViewFrame is
 * then built from the given layout, or from the empty frame. Zero sizes are filled, margin and
 * offset are applied, and the label measures itself to the resulting width. That frame is set as
 * its layout params. A fully centred label is then recentred, and finally the label is added to
 * the container.
 */
package com.alsator.template.view.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import theme.Theme;

public final class LabelView extends AppCompatTextView {

    private final LabelParams params;

    private void applyParams() {
        ViewFrame layout;

        setSingleLine(false);
        setGravity(params.getGravity() != null ? params.getGravity() : Gravity.START);
        setTextColor(params.getTextColor() != null ? params.getTextColor() : Theme.Companion.getTextColor());
        setText(params.getText());
        setClickable(false);
        setTypeface(params.getTypeface() != null ? params.getTypeface() : Theme.Companion.typeface());
        setTextSize(TypedValue.COMPLEX_UNIT_PX, params.getTextSize() != null ? params.getTextSize() : Theme.Companion.textSize());

        // The frame taken here is changed in place by the steps below, so a layout passed in
        // through the params ends up holding the label's final geometry.
        if (params.getLayout() != null) layout = params.getLayout(); else layout = ViewFrame.Companion.getEmptyFrame();

        // 999999 stands for an unbounded size
        if (layout.width == 0) layout.getSize().setWidth(params.getContainer() != null && params.getContainer().getLayoutParams() != null ? params.getContainer().getLayoutParams().width : 999999);
        // A zero width falls back to the container's layout-params width when there is one.
        if (layout.height == 0) layout.getSize().setHeight(999999);

        // The margin moves the start inward and shrinks the width by twice the margin. For
        // example, start 0, width 300 and margin 10 become start 10 and width 280.
        if (params.getMargin() != null) {
            layout.getOrigin().setStart(layout.getOrigin().getStart() + params.getMargin());
            layout.getSize().setWidth(layout.getSize().getWidth() - params.getMargin() * 2);
        }

        // The offset replaces the origin's end value outright; it is not added to it.
        if (params.getOffset() != null) {
            layout.getOrigin().setEnd(params.getOffset());
        }

        // Measuring happens after the margin step, so the text wraps within the narrowed width.
        // The measured size replaces the frame's size.
        layout.setSize(ControlView.Companion.measure(this, layout.width));

        // The frame itself serves as the layout params.
        setLayoutParams(layout);

        // Recentring happens only when the gravity equals exactly CENTER_HORIZONTAL |
        // CENTER_VERTICAL. The horizontal centre comes from the frame, and the vertical centre
        // from the view's current centre.
        if (params.getGravity() != null && params.getGravity() == (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)) {
            ViewFrame.Companion.centerView(this, layout.getCenter().getStart(), ViewFrame.Companion.centerOf(this).getEnd());
        }

        // The label is added last, once its text, size and layout params are all set.
        if (params.getContainer() != null) {
            params.getContainer().addView(this);
        }
    }

    private void afterInit() {

    }

    public LabelView(final Context context, final LabelParams parameters) {
        super(context);

        this.params = parameters;
        applyParams();
        afterInit();
    }

    /**
     * Builder-style settings for the label. Any null value falls back to a theme default or a
     * computed size.
     */
    public final static class LabelParams {

        private ViewGroup container;

        private Integer gravity;

        private Typeface typeface;

        private ViewFrame layout;

        private Float textSize;

        private Integer textColor;

        private String text;

        private Integer margin;

        private Integer offset;

        public ViewGroup getContainer() {
            return container;
        }

        public LabelParams setContainer(final ViewGroup container) {
            this.container = container;
            return this;
        }

        public Integer getGravity() {
            return gravity;
        }

        public LabelParams setGravity(final Integer gravity) {
            this.gravity = gravity;
            return this;
        }

        public Typeface getTypeface() {
            return typeface;
        }

        public ViewFrame getLayout() {
            return layout;
        }

        public Float getTextSize() {
            return textSize;
        }

        public LabelParams setTextSize(final Float textSize) {
            this.textSize = textSize;
            return this;
        }

        public Integer getTextColor() {
            return textColor;
        }

        public LabelParams setTextColor(final Integer textColor) {
            this.textColor = textColor;
            return this;
        }

        public String getText() {
            return text;
        }

        public LabelParams setText(final String text) {
            this.text = text;
            return this;
        }

        public Integer getMargin() {
            return margin;
        }

        public Integer getOffset() {
            return offset;
        }

    }

}
