/*
 * Adds two image buttons to the navigation bar of a folder screen and ties them to the two binders
 * of a PairField. The "new" button invalidates the second binder and the "mail" button the first.
 * While loaded, the screen is registered as the first binder's listener, and onLoaded enables the
 * mail button from that binder's notifyChangedWithDefaults result.
 */
package com.alsator.template.view.templates;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import binding.DataBinder;
import com.alsator.template.R;
import com.alsator.template.view.controls.CustomButton;
import com.alsator.template.view.controls.Spacing;
import com.alsator.template.view.controls.ViewFrame;
import forms.FormItem;
import forms.PairField;

public final class NewMailButtonsTemplate extends ContainerFolderTemplate
{

	// properties
	private CustomButton newButton;
	private CustomButton mailButton;	
	
	// containers
	@NonNull
	private final PairField ownerContainer;
	
	// loading management
	@Override
	public void load ()
	{
		super.load();
		DataBinder first = this.ownerContainer.getFirst();
		// The listener is set in load and cleared in unload, so the two calls must stay paired or
		// the binder keeps a reference to an unloaded screen.
		if (first != null)
			first.setListener (this);
	}
	
	// unloading
	@Override
	public void unload ()
	{
		super.unload();
		DataBinder first = this.ownerContainer.getFirst();
		if (first != null)
			first.setListener (null);
	}
	
	// make view
	@Override
	protected void buildViews ()
	{
		super.buildViews();
		this.newButton = this.createButton (new CustomButton.Parameters().withParent (this.get_viewBarNavigation()).withType (CustomButton.ButtonStyle.Image).withImageResId (R.drawable.ic_create));
		// Buttons are centred at one third and two thirds of the bar width; for a width of 300
		// that is x = 100 and x = 200. Integer division happens before the multiplication, so 301
		// still gives 100 and 200.
		this.newButton.setCenter (new Spacing (this.get_viewBarNavigation().getBounds().width / 3, this.get_viewBarNavigation().getBounds().getCenter().getEnd()));
		this.mailButton = this.createButton (new CustomButton.Parameters().withParent (this.get_viewBarNavigation()).withType (CustomButton.ButtonStyle.Image).withImageResId (R.drawable.ic_send));
		this.mailButton.setCenter (new Spacing (this.get_viewBarNavigation().getBounds().width / 3 * 2, this.get_viewBarNavigation().getBounds().getCenter().getEnd()));
	}
	
	// notifies that a view has been clicked
	@Override
	protected void onButtonClick (@NonNull View button)
	{
		super.onButtonClick (button);
		DataBinder binder;
		if (button == this.newButton)
		{
			binder = this.ownerContainer.getSecond();
			// A missing binder, or a click on any other view, returns without invalidating
			// anything.
			if (binder == null)
				return;
		}
		else if (button == this.mailButton)
		{
			binder = this.ownerContainer.getFirst();
			if (binder == null)
				return;
		}
		else
			return;
		DataBinder.invalidateWithDefaults (binder, null, 1, null);
	}
	
	// update after loading
	@Override
	protected void onLoaded()
	{
		super.onLoaded();
		DataBinder first = this.ownerContainer.getFirst();
		// Only the mail button's state is recomputed here; the new button keeps whatever enabled
		// state it was created with.
		this.mailButton.setEnabled (first != null && DataBinder.notifyChangedWithDefaults (first, null, 1, null));
	}
	
	// initializer
	public NewMailButtonsTemplate (@NonNull FormItem container, @NonNull ViewFrame frame, @NonNull Context context)
	{
		super (container, frame, context);
		// The container must be a PairField; the cast throws ClassCastException otherwise.
		this.ownerContainer = (PairField) container;
	}
	
}
