/*
 * Base for templates whose title label can be hidden; each subclass decides through
 * isLabelVisible, which defaults to hidden. The separator created by BaseTemplate is removed here,
 * so layoutChildren skips it for every subclass. Subclasses such as TextFieldTemplate place their
 * own views below the label using getHalfSpacing.
 */
package com.alsator.template.view.templates;

import android.content.Context;
import android.view.View;

import com.alsator.template.view.controls.ControlView;
import com.alsator.template.view.controls.LabelView;
import com.alsator.template.view.controls.ViewFrame;
import forms.FormItem;
import theme.Theme;
import kotlin.collections.CollectionsKt;

import java.util.List;

public abstract class OptionalLabelTemplate extends BaseTemplate {

    protected LabelView labelTitle;

    /**
     * Visibility is set before layout so that a hidden label is skipped by updateFrameHeight. Text
     * and position are refreshed only when the label is shown, sized as in LabelTemplate to the
     * bounds minus twice the padding.
     */
    @Override
    protected void computeMargins(FormItem oldValue) {
        super.computeMargins(oldValue);

        get_labelTitle().setVisibility(isLabelVisible() ? View.VISIBLE : View.GONE);

        if (get_labelTitle().getVisibility() == View.VISIBLE) {
            setLabelText(
                    get_labelTitle(),
                    null != getContainer() ? getContainer().getTitle() : null,
                    getBounds().width - (getPadding() * 2));
            get_labelTitle().setLayoutParams(ViewFrame.Companion
                    .frameOf(get_labelTitle())
                    .offset(getPadding(), 0));
        }
    }

    /**
     * Default keeps the label hidden; subclasses override it per item.
     */
    protected boolean isLabelVisible() {
        return false;
    }

    /**
     * Integer division rounds down, so a spacing of 15 gives 7.
     */
    protected final int getHalfSpacing() {
        return Theme.Companion.getSpacing() / 2;
    }

    @Override
    protected void initViews() {
        super.initViews();

        labelTitle = new LabelView(
                getContext(),
                new LabelView.LabelParams()
                        .setContainer(this)
                        .setTextSize(Theme.Companion.getLabelTextSize()));

        // Removes the base separator from the view and clears the reference, so no separator is
        // drawn or counted in the height.
        ControlView separator = get_viewSeparator();
        if (null != separator) {
            separator.removeFromParent();
        }

        set_viewSeparator(null);
    }

    @Override
    protected List<View> getContentViews() {
        // Label only; subclasses replace this list with their own content views.
        return CollectionsKt.mutableListOf(new View[]{get_labelTitle()});
    }

    public OptionalLabelTemplate(Context context) {
        super(context);
    }

    protected final LabelView get_labelTitle() {
        return labelTitle;
    }

    protected final void set_labelTitle(LabelView labelView) {
        labelTitle = labelView;
    }
}
