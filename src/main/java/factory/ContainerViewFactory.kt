/*
 * Chooses a row view for a form container in two steps: viewType sorts the container into a kind
 * number, and create turns that number into a new template. Because create goes through viewType,
 * the view type the list is told always matches the row built for it.
 */
package factory

import android.content.Context
import com.alsator.template.view.templates.BaseTemplate
import com.alsator.template.view.templates.DropdownTemplate
import com.alsator.template.view.templates.LabelTemplate
import com.alsator.template.view.templates.MultiChoiceTemplate
import com.alsator.template.view.templates.SaveCancelButtonsTemplate
import com.alsator.template.view.templates.ScanTemplateView
import com.alsator.template.view.templates.SeparatorTemplate
import com.alsator.template.view.templates.TextFieldTemplate
import com.alsator.template.view.templates.TitleDateTemplate
import forms.EmptyField
import forms.ExtendedField
import forms.FormItem
import forms.OptionsPlaceholder
import forms.RangeField
import forms.ReferenceField
import forms.SelectField
import forms.TextField

/**
 * The row for a container in a list. Each kind of row has its own view type, 0 to 7, so the list
 * recycles rows only within a kind; anything else is a plain label row.
 */
object ContainerViewFactory {
    /**
     * The first matching branch wins, so if one listed type extends another, the earlier branch
     * decides the number.
     */
    fun viewType(container: FormItem): Int = when (container) {
        is EmptyField -> 1
        is ExtendedField -> 2
        is TextField -> 3
        is SelectField -> 4
        is OptionsPlaceholder -> 5
        is ReferenceField -> 6
        is RangeField -> 7
        else -> 0
    }

    /**
     * A new kind needs a branch here as well as in viewType; a number that has no branch here
     * falls through to the label row.
     */
    fun create(container: FormItem, context: Context): BaseTemplate = when (viewType(container)) {
        1 -> SeparatorTemplate(context)
        2 -> TitleDateTemplate(context)
        3 -> TextFieldTemplate(context)
        4 -> MultiChoiceTemplate(context)
        5 -> DropdownTemplate(context)
        6 -> ScanTemplateView(context)
        7 -> SaveCancelButtonsTemplate(context)
        else -> LabelTemplate(context)
    }
}
