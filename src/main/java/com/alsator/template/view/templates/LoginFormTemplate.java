/*
 * Builds and drives a login screen whose state lives in the LabeledField passed to the
 * constructor. initViews stacks the identifier field, password field and login button under the
 * navigation bar, then a logo. Each edit writes the current field's text into the container's id
 * or password and then calls onLoaded again, so the enabled states follow every keystroke. load
 * copies the stored id back into the identifier field. A click on the login button invalidates the
 * container's submit binder.
 */
package com.alsator.template.view.templates;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.util.Objects;

import forms.FormItem;
import forms.LabeledField;
import com.alsator.template.R;
import com.alsator.template.view.controls.ControlView;
import com.alsator.template.view.controls.CustomButton;
import com.alsator.template.view.controls.InputField;
import com.alsator.template.view.controls.Spacing;
import com.alsator.template.view.controls.ViewFrame;
import binding.DataBinder;
import support.StringResolver;
import support.StringUtils;
import theme.InputKind;
import theme.Theme;

public final class LoginFormTemplate extends NavigationScreen
{

	// properties
	private InputField identifierField;
	private InputField passwordField;
	@NonNull
	public CustomButton buttonLogin;
	
	// containers
	@NonNull
	private final LabeledField loginContainer;
	
	// makes the layout
	@Override
	protected void initViews ()
	{
		super.initViews();
		// field for identification
		this.identifierField = this.createTextField (new InputField.InputParams().setContainer (this).setPadding (Theme.Companion.getInset()).setHint (StringResolver.INSTANCE.resolveString (this.getContext(), R.string.txtIdentifier)));
		// Pushes the field down by the navigation bar's bottom plus one theme spacing, so its top
		// sits one spacing below the bar.
		ViewFrame.Companion.applyFrame (this.identifierField, ViewFrame.Companion.frameOrEmpty (this.identifierField).offset (0, this.get_viewBarNavigation().getFrame().getBottom() + Theme.Companion.getSpacing()));
		InputKind.Companion.apply (this.identifierField, InputKind.Type.Mail);
		// field for password
		this.passwordField = this.createTextField (new InputField.InputParams().setContainer (this).setPadding (Theme.Companion.getInset()).setHint (StringResolver.INSTANCE.resolveString (this.getContext(), R.string.txtPassword)));
		ViewFrame.Companion.applyFrame (this.passwordField, ViewFrame.Companion.frameOrEmpty (this.passwordField).offset (0, ViewFrame.Companion.frameOrEmpty (this.identifierField).getBottom() + Theme.Companion.getSpacing()));
		InputKind.Companion.apply (this.passwordField, InputKind.Type.Password);
		// button for login
		this.buttonLogin = this.createButton (new CustomButton.Parameters().withParent (this).withType (CustomButton.ButtonStyle.Solid).withTopMargin (Theme.Companion.getInset()).withText (StringResolver.INSTANCE.resolveString (this.getContext(), R.string.btnLogin)));
		// The button is shifted to one spacing below the password field's bottom.
		this.buttonLogin.setFrame (this.buttonLogin.getFrame().offset (0, ViewFrame.Companion.frameOrEmpty (this.passwordField).getBottom() + Theme.Companion.getSpacing()));
		// logo
		ImageView logo = new ImageView (this.getContext());
		this.addView (logo);
		logo.setImageResource (R.drawable.logo);
		// The logo is a square half the screen width on each side; with a bounds width of 400 it
		// is 200 by 200.
		logo.setLayoutParams (new ViewFrame (0, 0, this.getBounds().width / 2, this.getBounds().width / 2));
		// Centred horizontally on the screen; the vertical centre is the button's bottom plus two
		// spacings plus half the logo height, so the logo's top edge sits two spacings below the
		// button.
		ViewFrame.Companion.centerViewAt (logo, new Spacing (this.getBounds().getCenter().getStart(), this.buttonLogin.getFrame().getBottom() + 2 * Theme.Companion.getSpacing() + logo.getLayoutParams().height / 2));
	}
	
	// update after loading
	@Override
	protected void onLoaded()
	{
		super.onLoaded();
		// Both text fields are disabled while the container reports loading and enabled again once
		// it does not.
		this.identifierField.setEnabled (!this.loginContainer.getLoading());
		this.passwordField.setEnabled (!this.loginContainer.getLoading());
		DataBinder binder = this.loginContainer.getSubmit();
		// Login is only enabled when the submit binder exists and is ready.
		this.get_buttonLogin().setEnabled (binder != null && DataBinder.notifyChangedWithDefaults (binder, null, 1, null));
	}
	
	// loading management
	@Override
	public void load ()
	{
		super.load();
		// Restores the stored id into the identifier field; the password field is not filled here.
		this.setTextIfChanged (this.loginContainer.getId(), this.identifierField);
	}
	
	// notifies that text changed
	@Override
	public void afterTextChanged (@NonNull Editable textField)
	{
		super.afterTextChanged (textField);
		// Which container value gets updated depends on the field that currently has input, not on
		// the Editable passed in.
		if (this.get_textFieldCurrent() == this.identifierField)
			this.loginContainer.setId (StringUtils.INSTANCE.firstNonBlank (textField.toString()));
		else if (this.get_textFieldCurrent() == this.passwordField)
			this.loginContainer.setPassword (StringUtils.INSTANCE.firstNonBlank (textField.toString()));
		// Recomputes the enabled states right away, so the login button reflects the newly entered
		// id or password.
		this.onLoaded();
	}
	
	// notifies that a view has been clicked
	@Override
	protected void onButtonClick (@NonNull View button)
	{
		super.onButtonClick (button);
		if (Objects.equals (button, this.get_buttonLogin()))
		{
			DataBinder binder = this.loginContainer.getSubmit();
			// Without a submit binder the click has no effect.
			if (binder != null)
				DataBinder.invalidateWithDefaults (binder, null, 1, null);
		}
	}
	
	// get indicator type
	@Override
	protected boolean showsSyncIndicator ()
	{
		return false;
	}
	
	// can scroll
	@Override
	protected boolean showsScroll ()
	{
		return false;
	}
	
	// get title label
	@NonNull
	@Override
	protected String getTitle ()
	{
		return StringResolver.INSTANCE.resolveString (this.getContext(), R.string.txtLogin);
	}
	
	// showing
	@Override
	public void show ()
	{
		super.show();
		// Touches the identifier field after showing, so input starts in that field.
		this.postTouch (this.identifierField);
	}
	
	// analyzes events
	@Override
	protected void notifyEvent (@NonNull ControlView.ViewEvent reason)
	{
		super.notifyEvent (reason);
		// Runs after every event and keeps the loading indicator centred under the login button,
		// its top one spacing below the button's bottom.
		ViewFrame.Companion.centerViewAt (this.get_viewIndicatorLoading$app_fastlaneRelease(), new Spacing (this.get_buttonLogin().getCenter().getStart(), this.get_buttonLogin().getFrame().getBottom() + Theme.Companion.getSpacing() + this.get_viewIndicatorLoading$app_fastlaneRelease().getLayoutParams().height / 2));
	}
	
	// initializer
	public LoginFormTemplate (@NonNull FormItem container, @NonNull ViewFrame frame, @NonNull Context context)
	{
		super (container, frame, context);
		// The container must be a LabeledField; any other FormItem makes this cast throw
		// ClassCastException.
		this.loginContainer = (LabeledField) container;
	}
	
	@NonNull
	public final CustomButton get_buttonLogin ()
	{
		CustomButton buttonLogin = this.buttonLogin;
		return buttonLogin;
	}
	
	public final void set_buttonLogin (@NonNull CustomButton buttonLogin)
	{
		this.buttonLogin = buttonLogin;
	}
	
}
