/*
 * Template that shows the bound item's title in a single label, inset by the padding on both
 * sides. The label is refreshed in computeMargins on every container change and is the only
 * content view, so it alone sets the template height.
 */
package com.alsator.template.view.templates;

import android.content.Context;
import android.view.View;

import com.alsator.template.view.controls.LabelView;
import com.alsator.template.view.controls.ViewFrame;
import forms.FormItem;
import kotlin.collections.CollectionsKt;

import java.util.List;

public class LabelTemplate extends BaseTemplate {

    protected LabelView labelTitle;

    /**
     * A null container leaves the label with null text. Width is the bounds minus the padding on
     * both sides: bounds 360 and padding 16 give 328, and the label is then shifted right by 16.
     */
    @Override
    protected void computeMargins(FormItem oldValue) {
        super.computeMargins(oldValue);

        setLabelText(
                get_labelTitle(),
                null != getContainer() ? getContainer().getTitle() : null,
                getBounds().width - (getPadding() * 2));
        get_labelTitle().setLayoutParams(ViewFrame.Companion
                .frameOf(get_labelTitle())
                .offset(getPadding(), 0));
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Created after super.initViews, so the base separator already exists beside it.
        labelTitle = new LabelView(getContext(), new LabelView.LabelParams().setContainer(this));
    }

    @Override
    protected List getContentViews() {
        // The title label is the only view that counts toward the height.
        return CollectionsKt.listOf(new View[]{get_labelTitle()});
    }

    public LabelTemplate(Context context) {
        super(context);
    }

    protected final LabelView get_labelTitle() {
        return labelTitle;
    }

    protected final void set_labelTitle(LabelView labelView) {
        labelTitle = labelView;
    }
}
