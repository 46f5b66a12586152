package com.alsator.template.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;

import app.project.ContainerNode;
import kotlin.collections.CollectionsKt;
import com.alsator.template.view.controls.LabelView;
import com.alsator.template.view.controls.ViewFrame;
import forms.ExtendedField;
import forms.FormItem;
import theme.Theme;

/**
 * Shows a container's title and a formatted date on one white row. The date label is sized first
 * and right-aligned inside the padding; the title then gets the width left to its left. Nothing is
 * laid out unless the container is an ExtendedField.
 */
public final class TitleDateTemplate extends BaseTemplate
{

	// properties
	private LabelView titleLabel;
	private LabelView createdLabel;
	
	// initialization
	@Override
	protected void initViews ()
	{
		super.initViews();
		this.setBackgroundColor (Color.WHITE);
		this.createdLabel = new LabelView (this.getContext(), new LabelView.LabelParams().setContainer (this).setGravity (Theme.Companion.getGap()));
		this.titleLabel = new LabelView (this.getContext(), new LabelView.LabelParams().setContainer (this));
	}
	
	// get all frames that need to be framed
	@NonNull
	@Override
	protected List<View> getContentViews ()
	{
		return CollectionsKt.listOf (this.titleLabel, this.createdLabel);
	}
	
	// places the date on the right and the title to its left
	@Override
	protected void computeMargins (FormItem container)
	{
		super.computeMargins (container);
		FormItem current = this.getContainer();
		ExtendedField item = current instanceof ExtendedField ? (ExtendedField) current : null;
		// Without an ExtendedField the method returns before setting any label text.
		if (item == null)
			return;
		// Formats the date numerically with year and time; a null date passes null text. The width
		// argument is the full row minus both paddings.
		this.setLabelText (this.createdLabel, item.getDate() != null ? DateUtils.formatDateTime (this.getContext(), item.getDate().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_TIME) : null, this.getBounds().width - 2 * this.getPadding());
		// Right-aligns the date label: with width 360, padding 16 and a label width of 120, its
		// left edge is 360 - 16 - 120 = 224.
		this.createdLabel.setLayoutParams (ViewFrame.Companion.frameOf (this.createdLabel).offset (this.getBounds().width - this.getPadding() - this.createdLabel.getLayoutParams().width, 0));
		ContainerNode node = this.getContainer();
		// Title width is what remains left of the date minus one spacing and the left padding; in
		// the example with spacing 8 that is 224 - 8 - 16 = 200, so the title ends at 216.
		this.setLabelText (this.titleLabel, node != null ? node.getTitle() : null, ViewFrame.Companion.frameOrEmpty (this.createdLabel).leftMargin - Theme.Companion.getSpacing() - this.getPadding());
		this.titleLabel.setLayoutParams (ViewFrame.Companion.frameOf (this.titleLabel).offset (this.getPadding(), 0));
	}
	
	// initializer
	public TitleDateTemplate (@NonNull Context context)
	{
		super (context);
	}
	
}
