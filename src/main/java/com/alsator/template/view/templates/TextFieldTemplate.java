/*
 * Form template for editing a TextField item's text, with an optional reload button beside the
 * input. Binding an item moves this view's change listener from the old item to the new one and
 * configures keyboard type, size, hint and padding for single- or multi-line mode. It also places
 * the button; onLoaded then copies the item's text and loading state into the views. Edits flow
 * back through afterTextChanged, and "text" or "isLoading" events rerun onLoaded, keeping item and
 * view in step.
 */
package com.alsator.template.view.templates;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;

import binding.DataBinder;
import com.alsator.template.view.controls.CustomButton;
import com.alsator.template.view.controls.InputField;
import com.alsator.template.view.controls.Spacing;
import com.alsator.template.view.controls.ViewFrame;
import kotlin.NoWhenBranchMatchedException;
import forms.FormItem;
import forms.TextField;
import theme.Theme;
import theme.InputKind;
import kotlin.collections.CollectionsKt;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Objects;

public final class TextFieldTemplate extends OptionalLabelTemplate implements PropertyChangeListener {

    private InputField textField;
    private CustomButton reloadButton;

    /**
     * Called by the base after layout and again on matching property changes; containers that are
     * not a TextField are ignored.
     */
    @Override
    protected void onLoaded() {
        super.onLoaded();

        TextField container = getContainer() instanceof TextField ? (TextField) getContainer() : null;
        if (null == container) {
            return;
        }

        // The button is enabled only when the item has an icon binder and
        // notifyChangedWithDefaults returns true for it.
        reloadButton.setEnabled(null != container.getIcon() && DataBinder.notifyChangedWithDefaults(container.getIcon(), null, 1, null));

        setTextIfChanged(container.getText(), textField);

        // Input is disabled while the item is loading.
        textField.setEnabled(!container.getLoading());
    }

    /**
     * Only the input counts toward the height; in multi-line mode it sits below the label, so its
     * bottom also covers the label.
     */
    @Override
    protected List getContentViews() {
        return CollectionsKt.listOf(new View[]{this.textField});
    }

    /**
     * The listener is moved here because this runs on every container change, including the
     * clearing done by destroy.
     */
    @Override
    protected void computeMargins(FormItem oldValue) {
        super.computeMargins(oldValue);

        if (null != oldValue) {
            oldValue.removeChangeListener(this);
        }

        // A non-TextField item gets no listener, and the views keep their previous layout.
        TextField container = getContainer() instanceof TextField ? (TextField) getContainer() : null;
        if (null == container) {
            return;
        }
        container.addChangeListener(this);

        // With the label shown, content starts half a spacing below it. For example, a label
        // bottom of 40 with spacing 16 gives y 48.
        int contentY = get_labelTitle().getVisibility() == View.VISIBLE ?
                ViewFrame.Companion.frameOrEmpty(get_labelTitle()).getBottom() + getHalfSpacing() :
                0;
        // Right edge available to the input, with the padding taken off the right side only; the
        // left padding is subtracted when the field frame is built.
        int contentWidth = getBounds().width - getPadding();

        reloadButton.setVisibility(null != container.getIcon() ? View.VISIBLE : View.GONE);

        // The button is pinned to the right edge at contentY, and the input stops one spacing
        // before it. Example: bounds 360, padding 16, button width 48 and spacing 16 give
        // contentWidth 344, button x 296, and then contentWidth 280.
        if (reloadButton.getVisibility() == View.VISIBLE) {
            int width = reloadButton.getFrame().width;
            reloadButton.setFrame(reloadButton.getBounds().offset(contentWidth - width, contentY));
            contentWidth = reloadButton.getFrame().leftMargin - Theme.Companion.getSpacing();
        }

        // The Standard keyboard follows the input mode; any other keyboard value outside these
        // four throws.
        switch (container.getKeyboard()) {
            case Standard:
                InputKind.Companion.apply(
                        textField,
                        container.getInputMode() == TextField.InputMode.Single ?
                                InputKind.Type.TextSingle :
                                InputKind.Type.TextMulti
                );
                break;
            case Mail:
                InputKind.Companion.apply(
                        textField,
                        InputKind.Type.Mail
                );
                break;
            case Numbers:
                InputKind.Companion.apply(
                        textField,
                        InputKind.Type.Number
                );
                break;
            case Phone:
                InputKind.Companion.apply(
                        textField,
                        InputKind.Type.Phone
                );
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        // Width is contentWidth minus the left padding, and height is 40 for single-line or 250
        // for multi-line, converted with toPx. Example: contentWidth 280 and padding 16 give x 16
        // and width 264.
        textField.setLayoutParams(new ViewFrame(
                getPadding(),
                contentY,
                (contentWidth - getPadding()),
                Theme.Companion.toPx(getContext(), container.getInputMode() == TextField.InputMode.Single ? 40.0f : 250.0f)));

        // Single-line mode has no visible label, so the title serves as the hint; multi-line mode
        // shows the label and has no hint.
        textField.setHint(container.getInputMode() == TextField.InputMode.Single ? container.getTitle() : null);
        textField.setGravity(container.getInputMode() == TextField.InputMode.Single ? Gravity.CENTER_VERTICAL : Gravity.TOP);

        // Vertical padding is used only in multi-line mode, where the text starts at the top.
        textField.setPadding(
                Theme.Companion.getSpacing(),
                container.getInputMode() == TextField.InputMode.Single ? 0 : Theme.Companion.getSpacing(),
                Theme.Companion.getSpacing(),
                container.getInputMode() != TextField.InputMode.Single ? Theme.Companion.getSpacing() : 0);
    }

    /**
     * After the base shift and sizing, the button keeps its start coordinate and takes its end
     * coordinate from the template's bounds center.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();

        reloadButton.setCenter(new Spacing(
                reloadButton.getCenter().getStart(),
                getBounds().getCenter().getEnd()));
    }

    /**
     * True only for Multi; a null or non-TextField container gives false.
     */
    @Override
    protected boolean isLabelVisible() {
        TextField container = getContainer() instanceof TextField ? (TextField) getContainer() : null;
        return (null != container ? container.getInputMode() : null) == TextField.InputMode.Multi;
    }

    /**
     * Clicks on other buttons are ignored; a reload click invalidates the item's icon binder if
     * there is one.
     */
    @Override
    protected void onButtonClick(View button) {
        super.onButtonClick(button);

        if (button != reloadButton) {
            return;
        }

        TextField container = getContainer() instanceof TextField ? (TextField) getContainer() : null;
        DataBinder icon = null != container ? container.getIcon() : null;
        if (null != icon) {
            DataBinder.invalidateWithDefaults(icon, null, 1, null);
        }
    }

    /**
     * Created after super, so OptionalLabelTemplate's label already exists and the separator has
     * already been dropped.
     */
    @Override
    protected void initViews() {
        super.initViews();

        textField = createTextField(new InputField.InputParams().setContainer(this));
        reloadButton = createButton(new CustomButton.Parameters()
                .withParent(this)
                .withType(CustomButton.ButtonStyle.Image)
                .withImageResId(2131623946));
    }

    public TextFieldTemplate(Context context) {
        super(context);
    }

    /**
     * Writes each edit into the current item's text; with no TextField bound, edits are not
     * stored.
     */
    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);

        TextField container = getContainer() instanceof TextField ? (TextField) getContainer() : null;
        if (null != container) {
            container.setText(s.toString());
        }
    }

    /**
     * Acts only on events from the current container whose property is "text" or "isLoading"; a
     * null event never matches, because its property name is null.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        if ((null != event ? event.getSource() : null) == getContainer() &&
                (Objects.equals(event != null ? event.getPropertyName() : null, "text") || Objects.equals(event != null ? event.getPropertyName() : null, "isLoading"))) {
            onLoaded();
        }
    }
}
