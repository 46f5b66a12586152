/*
 * Base view for form templates that binds to a form item and lays itself out. Assigning an item
 * through setContainer invalidates bindings on the previous and the new item and recomputes
 * margins through the overridable computeMargins. When an item is set, it also shifts the children
 * down, sizes the frame to the lowest visible content view plus a bottom margin, places the
 * separator under that and calls onLoaded. The flag and padding setters only store values, so they
 * take effect at the next setContainer call.
 */
package com.alsator.template.view.templates;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alsator.template.view.controls.ControlView;
import com.alsator.template.view.controls.Spacing;
import com.alsator.template.view.controls.ViewFrame;
import forms.FormItem;
import theme.Theme;

import java.beans.PropertyChangeEvent;
import java.util.List;

/**
 * Basis für Vorlagen-Komponenten: bindet sich an einen {@link FormItem}, berechnet die
 * Abstände und ordnet die Kindansichten samt Trennlinie an.
 */
public abstract class BaseTemplate extends ControlView {

    /**
     * Bound form item; replace it only through setContainer so that the change handling runs.
     */
    private FormItem container;

    /**
     * Set by computeMargins to 0 for a first or last template and to the theme spacing otherwise;
     * subclasses may overwrite them through the accessors.
     */
    private int marginTop;
    private int marginBottom;
    /**
     * Horizontal inset that subclasses use to narrow and offset their views.
     */
    private int padding;

    private boolean separatorVisible;

    /**
     * Created in initViews; may be null after a subclass drops it, which layoutChildren checks
     * for.
     */
    private ControlView viewSeparator;

    /**
     * Position flags read by computeMargins and layoutChildren; changing them does not relayout by
     * itself.
     */
    private boolean first;
    private boolean last;

    /**
     * Sets the frame height to the largest bottom edge among content views that are attached and
     * visible; with none the height becomes 0. Example: visible children ending at 40 and 96 give
     * a height of 96.
     */
    protected void updateFrameHeight() {
        ViewFrame frame = getFrame();

        int maxBottom = 0;

        for (View child : (List<View>) getContentViews()) {
            if (child.getParent() != null && child.getVisibility() == View.VISIBLE) {
                int childBottom = ViewFrame.Companion.frameOrEmpty(child).getBottom();
                maxBottom = Math.max(maxBottom, childBottom);
            }
        }

        frame.height = maxBottom;
        setFrame(frame);
    }

    /**
     * Runs on every container change, including a change to null, and subclasses extend it to
     * place their views. With spacing 16, a first template that is not last gets marginTop 0 and
     * marginBottom 16.
     */
    protected void computeMargins(FormItem oldValue) {
        marginTop = first ? 0 : Theme.Companion.getSpacing();
        marginBottom = last ? 0 : Theme.Companion.getSpacing();
    }

    /**
     * Invalidates the old item's choices and sort order and the new item's placeholder, value and
     * caption, then recomputes margins. Layout and onLoaded follow only when an item is set;
     * clearing it stops after computeMargins.
     */
    private void onContainerChanged(FormItem oldValue) {
        if (null != oldValue) {
            if (null != oldValue.getChoices()) {
                oldValue.getChoices().invalidate(true);
            }

            if (null != oldValue.getSortOrder()) {
                oldValue.getSortOrder().invalidate(true);
            }

            if (null != oldValue.getSortOrder()) {
                oldValue.getSortOrder().invalidate(true);
            }
        }

        if (null != container) {
            if (null != container.getPlaceholder()) {
                container.getPlaceholder().invalidate(true);
            }

            if (null != container.getValue()) {
                container.getValue().invalidate(true);
            }

            if (null != container.getCaption()) {
                container.getCaption().invalidate(true);
            }
        }

        computeMargins(oldValue);

        if (null == container) {
            return;
        }

        layoutChildren();
        onLoaded();
    }

    /**
     * Shifts the children down, derives the height from the content views, adds bottom spacing and
     * places the separator under the result.
     */
    protected void layoutChildren() {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            // A first template is shifted by the theme spacing rather than by its marginTop, which
            // is 0; the others use marginTop.
            ViewFrame.Companion.applyFrame(
                    child,
                    ViewFrame.Companion
                            .frameOrEmpty(child)
                            .offset(0, first ? Theme.Companion.getSpacing() : marginTop));
        }

        // Runs after the shift so that the height reflects the moved child positions.
        updateFrameHeight();

        // Höhe um den unteren Abstand erweitern
        ViewFrame frame = getFrame();
        // A last template still gets the theme spacing here. Example: content bottom 96, not last,
        // marginBottom 16 gives a height of 112.
        frame.height = frame.height + (last ? Theme.Companion.getSpacing() : marginBottom);
        setFrame(frame);

        // The visible separator is 1 dp tall, converted with toPx, spans the full width at y equal
        // to the bounds height, and the frame grows to its bottom; when separatorVisible is false
        // it is GONE and adds no height.
        if (null != viewSeparator) {
            viewSeparator.setVisibility(separatorVisible ? View.VISIBLE : View.GONE);

            if (viewSeparator.getVisibility() == View.VISIBLE) {
                viewSeparator.setFrame(new ViewFrame(
                        0,
                        getBounds().height,
                        getBounds().width,
                        Theme.Companion.toPx(getContext(), 1.0f)));

                ViewFrame withSeparator = getFrame();
                withSeparator.height = viewSeparator.getFrame().getBottom();
                setFrame(withSeparator);
            }
        }
    }

    /**
     * Views whose bottoms define the template height; only attached, visible ones count.
     */
    protected abstract List<View> getContentViews();

    public final FormItem getContainer() {
        return container;
    }

    /**
     * Clears the container first, so change handling, such as a subclass detaching its listener
     * from the old item, runs before the base teardown.
     */
    @Override
    public void destroy() {
        this.setContainer(null);
        super.destroy();
    }

    /**
     * No equality check: setting the same item again still reruns invalidation and layout. The
     * previous item is passed on so subclasses can clean it up.
     */
    public final void setContainer(FormItem container) {
        FormItem oldFormItem = this.container;
        this.container = container;
        onContainerChanged(oldFormItem);
    }

    public final int getPadding() {
        return padding;
    }

    /**
     * These accessors let subclasses override the margins and replace or remove the separator.
     */
    protected final int get_marginBottom() {
        return marginBottom;
    }

    protected final void set_marginBottom(int value) {
        marginBottom = value;
    }

    protected final int get_marginTop() {
        return marginTop;
    }

    protected final void set_marginTop(int value) {
        marginTop = value;
    }

    protected final ControlView get_viewSeparator() {
        return viewSeparator;
    }

    protected final void set_viewSeparator(ControlView value) {
        viewSeparator = value;
    }

    public final void setFirst(boolean first) {
        this.first = first;
    }

    public final boolean isLast() {
        return last;
    }

    public final void setLast(boolean last) {
        this.last = last;
    }

    public final void setPadding(int padding) {
        this.padding = padding;
    }

    public final void setSeparatorVisible(boolean separatorVisible) {
        this.separatorVisible = separatorVisible;
    }

    /**
     * Sets the text, then gives the label layout params with zero spacing and the size
     * ControlView.measure returns for the given width; callers position it afterwards.
     */
    protected void setLabelText(TextView label, String value, int width) {
        label.setText(value);
        label.setLayoutParams(new ViewFrame(
                Spacing.Companion.getZero(),
                ControlView.Companion.measure(label, width)));
    }

    /**
     * Creates the separator with an empty frame and adds it as a child; it gets a real frame only
     * in layoutChildren.
     */
    @Override
    protected void initViews() {
        super.initViews();
        setBackgroundColor(Theme.Companion.getBackgroundColor());
        viewSeparator = new ControlView(getContext(), ViewFrame.Companion.getEmptyFrame(), null);
        addView(viewSeparator);
        viewSeparator.setBackgroundColor(Theme.Companion.getSeparatorColor());
    }

    public BaseTemplate(Context context) {
        super(context, ViewFrame.Companion.getEmptyFrame(), null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching from the window goes through destroy, so a detached template always gives up
        // its container.
        destroy();
    }

    /**
     * Empty default so subclasses can call super; nothing here reacts to events.
     */
    public void propertyChange(PropertyChangeEvent event) {
    }
}
