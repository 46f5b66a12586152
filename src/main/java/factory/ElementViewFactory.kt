/*
 * Picks the screen class for a container by its type and builds a new screen on each call, handing
 * it the container, the frame it sits in and the context.
 */
package factory

import android.content.Context
import com.alsator.template.view.controls.ViewFrame
import com.alsator.template.view.templates.ContainerFolderTemplate
import com.alsator.template.view.templates.LoginFormTemplate
import com.alsator.template.view.templates.NavigationScreen
import com.alsator.template.view.templates.NewMailButtonsTemplate
import forms.FormItem
import forms.LabeledField
import forms.PairField

/**
 * The screen for an item on the screen stack: sign-in, the leads list, or a list of the
 * item's containers.
 */
object ElementViewFactory {
    /**
     * The checks run in order, so a container that is both a LabeledField and a PairField gets the
     * sign-in screen.
     */
    fun create(container: FormItem, frame: ViewFrame, context: Context): NavigationScreen = when (container) {
        is LabeledField -> LoginFormTemplate(container, frame, context)
        is PairField -> NewMailButtonsTemplate(container, frame, context)
        else -> ContainerFolderTemplate(container, frame, context)
    }
}
