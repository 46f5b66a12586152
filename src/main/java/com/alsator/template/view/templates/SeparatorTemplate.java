/*
 * Shows a label row without its separator line and removes its vertical margins when the container
 * has no title, so an untitled separator takes no extra vertical room.
 */
package com.alsator.template.view.templates;

import android.content.Context;

import androidx.annotation.NonNull;

import app.project.ContainerNode;
import com.alsator.template.view.controls.ControlView;
import forms.FormItem;
import support.StringUtils;
import theme.Theme;

public final class SeparatorTemplate extends LabelTemplate
{

	// computes the frames
	@Override
	protected void computeMargins (FormItem container)
	{
		super.computeMargins (container);
		ContainerNode node = this.getContainer();
		// A null container counts as a blank title.
		if (StringUtils.INSTANCE.isBlank (node != null ? node.getTitle() : null))
		{
			this.set_marginBottom (0);
			this.set_marginTop (0);
		}
		else
		{
			// With a title only the bottom margin is set, to half a spacing; the top margin keeps
			// the value the superclass computed.
			this.set_marginBottom (Theme.Companion.getSpacing() / 2);
		}
	}
	
	// initialization
	@Override
	protected void initViews ()
	{
		super.initViews();
		ControlView controlView = this.get_viewSeparator();
		if (controlView != null)
			controlView.destroy();
		this.set_viewSeparator (null);
	}
	
	// constructor
	public SeparatorTemplate (@NonNull Context context)
	{
		super (context);
	}
	
}
