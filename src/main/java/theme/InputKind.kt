/*
 * Maps each field kind to an Android input type and sets that type on an EditText.
 */
package theme

import android.text.InputType
import android.widget.EditText

/**
 * Keyboard and line mode of a text field; setInputType also decides single or multi line.
 */
class InputKind {
    enum class Type(val inputType: Int) {
        TextSingle(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES),
        /**
         * Differs from TextSingle only in the multi-line flag.
         */
        TextMulti(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE),
        Mail(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
        Number(InputType.TYPE_CLASS_NUMBER),
        Phone(InputType.TYPE_CLASS_PHONE),
        Password(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
    }

    companion object {
        fun apply(field: EditText, type: Type) {
            // Replaces the field's whole input type, so any flags set on the field before are
            // lost.
            field.inputType = type.inputType
        }
    }
}
