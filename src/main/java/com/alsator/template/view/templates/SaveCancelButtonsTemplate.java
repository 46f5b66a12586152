/*
 * Shows a Save and a Cancel button side by side and binds them to a RangeField container: Save
 * uses its min binder and Cancel its max binder. The inherited separator view is destroyed at
 * setup. Every lookup checks the container's type again, so a container that is not a RangeField
 * leaves both buttons disabled and ignores their clicks.
 */
package com.alsator.template.view.templates;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;

import binding.DataBinder;
import kotlin.collections.CollectionsKt;
import com.alsator.template.R;
import com.alsator.template.view.controls.ControlView;
import com.alsator.template.view.controls.CustomButton;
import com.alsator.template.view.controls.ViewFrame;
import forms.FormItem;
import forms.RangeField;
import support.StringResolver;
import theme.Theme;

public final class SaveCancelButtonsTemplate extends BaseTemplate
{

	// properties
	private CustomButton saveButton;
	private CustomButton cancelButton;
	
	// initialization
	@Override
	protected void initViews ()
	{
		super.initViews();
		this.saveButton = this.createButton (new CustomButton.Parameters().withParent (this).withType (CustomButton.ButtonStyle.Solid).withText (StringResolver.INSTANCE.resolveString (this.getContext(), R.string.btnSave)));
		this.cancelButton = this.createButton (new CustomButton.Parameters().withParent (this).withType (CustomButton.ButtonStyle.Solid).withText (StringResolver.INSTANCE.resolveString (this.getContext(), R.string.btnCancel)));
		// remove unnecessary control
		{
			ControlView controlView = this.get_viewSeparator();
			if (controlView != null)
				controlView.destroy();
		}
		// The reference is cleared even after destroy, so later code that checks the separator for
		// null skips it.
		this.set_viewSeparator (null);
	}
	
	// get all frames that need to be framed
	@NonNull
	@Override
	protected List<View> getContentViews ()
	{
		// Only these two buttons are returned as content views for the base template to handle.
		return CollectionsKt.listOf (this.saveButton, this.cancelButton);
	}
	
	// places both buttons side by side
	@Override
	protected void computeMargins (FormItem container)
	{
		super.computeMargins (container);
		// Each button gets half of the width left after both paddings and a double-spacing gap.
		// With width 400, padding 16 and spacing 8: (400 - 32 - 16) / 2 = 176, so Save spans x 16
		// to 192.
		this.saveButton.setFrame (new ViewFrame (this.getPadding(), 0, (this.getBounds().width - 2 * this.getPadding() - 2 * Theme.Companion.getSpacing())/2,this.saveButton.getFrame().height));
		// Cancel reuses Save's size and starts two spacings right of it; in the example it spans
		// 208 to 384, which leaves the same 16 of padding on the right.
		this.cancelButton.setFrame (this.saveButton.getBounds().offset (this.saveButton.getFrame().getRight() + 2 * Theme.Companion.getSpacing(), 0));
	}
	
	// update after loading
	@Override
	protected void onLoaded()
	{
		super.onLoaded();
		DataBinder binder;
		FormItem item = this.getContainer();
		RangeField container = item instanceof RangeField ? (RangeField) item : null;
		// Save is enabled only if the container is a RangeField, its min binder exists and
		// notifyChangedWithDefaults returns true; any failed check disables it.
		this.saveButton.setEnabled (container != null && (binder = container.getMin()) != null && DataBinder.notifyChangedWithDefaults (binder, null, 1, null));
		item = this.getContainer();
		container = item instanceof RangeField ? (RangeField) item : null;
		// Cancel follows the same rule with the max binder.
		this.cancelButton.setEnabled (container != null && (binder = container.getMax()) != null && DataBinder.notifyChangedWithDefaults (binder, null, 1, null));
	}
	
	// notifies that a view has been clicked
	@Override
	protected void onButtonClick (@NonNull View button)
	{
		super.onButtonClick (button);
		DataBinder binder;
		if (button == this.saveButton)
		{
			FormItem item = this.getContainer();
			RangeField container = item instanceof RangeField ? (RangeField) item : null;
			// A container that is not a RangeField, or a missing binder, makes the click do
			// nothing.
			if (container == null || (binder = container.getMin()) == null)
				return;
		}
		else if (button == this.cancelButton)
		{
			FormItem item = this.getContainer();
			RangeField container = item instanceof RangeField ? (RangeField) item : null;
			if (container == null || (binder = container.getMax()) == null)
				return;
		}
		else
			return;
		DataBinder.invalidateWithDefaults (binder, null, 1, null);
	}
	
	// initializer
	public SaveCancelButtonsTemplate (@NonNull Context context)
	{
		super (context);
	}
	
}
