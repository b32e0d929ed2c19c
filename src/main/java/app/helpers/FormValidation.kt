package app.helpers

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.util.Patterns
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.errors.DataCallback
import app.validation.ResponseState
import com.google.android.material.textfield.TextInputLayout

/**
 * Hide the software keyboard for the currently focused view; uses the helpers methods.
 */
fun Activity.hideKeyboard() {
    // With nothing focused, a new View that is not attached to any window is passed.
    hideSoftInput(this.currentFocus ?: View(this))
}

/**
 * Hide local input keyboard.
 */
fun Context.hideSoftInput(view: View) {
    val imm: InputMethodManager =
        getSystemService(Context.INPUT_METHOD_SERVICE) as
                InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Check if the DNI is correct.
 */
fun Editable.isValidDni(): Boolean {

    /**
     * Collects the characters of the receiver string, except the last one,
     * that are among the given values.
     * @param valuesToValidate Set of items to look for in the string.
     * @return True if exactly 8 matching characters were found or False, otherwise.
     */
    fun String.validateAny(valuesToValidate: Array<String>): Boolean {
        var foundValues = ""

        // The last character is the control letter and is not counted.
        for (i in 0 until this.length - 1) {
            val currentChar = substring(i, i + 1)

            for (searchingValue in valuesToValidate) {
                if (currentChar == searchingValue) {
                    foundValues += searchingValue
                }
            }
        }

        // Eight digits among the first eight characters means all of them are digits.
        return foundValues.length == 8
    }

    val dni = toString()
    // Eight digits then a letter. Example: 12345678 rem 23 = 14, and letters[14] is "Z", so
    // 12345678Z passes.
    if (dni.length == 9 && dni[8].isLetter()) {
        // Uppercased so that a lowercase control letter is accepted.
        val dniLetter = dni.substring(8).uppercase()

        if (dni.validateAny(arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"))) {
            // Map the remainder results for each possible letters set
            val letters = arrayOf("T", "R", "W", "A", "G", "M", "Y", "F", "P", "D", "X", "B", "N", "J", "Z", "S", "Q", "V", "H", "L", "C", "K", "E")
            // get the remainder for 23 and get the letter
            val nifLetter = dni.substring(0, 8).toInt().rem(23).let { letters[it] }

            return nifLetter == dniLetter
        }
    }
    return false
}

/**
 * Check if the E-Mail is correct.
 */
fun Editable.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(toString()).matches()
/**
 * Check if the phone number is correct.
 */
fun Editable.isValidPhone(): Boolean = Patterns.PHONE.matcher(toString()).matches()
/**
 * Any hint containing " *" counts as required, wherever the marker appears.
 */
fun TextInputLayout.hasRequiredMarker(): Boolean = (hint?.indexOf(requiredString) ?: -1) != -1

/**
 * Handles the validation of the field with the selected response.
 */
inline fun TextInputLayout.validateField(fieldType: InputType, callback: DataCallback<Pair<TextInputLayout,
        ResponseState>>): Boolean {

    // Get the view's text.
    val text = editText!!.editableText

    // Initialize the variable used to control the method result.
    var isValid: Boolean
    // Non-null whenever isValid ends up false, which the !! in the failure branch relies on.
    var verifyMessage: ResponseState? = null

    // Check if the field is required and the text is empty.
    if(hasRequiredMarker() && text!!.isBlank()) {

        // A required blank field is EMPTY, whatever its type.
        verifyMessage = ResponseState.EMPTY
        isValid = false

    } else if (text!!.isNotBlank()) {

        // Check the type of field.
        when(fieldType) {
            // Non-blank text is checked by type. Types not listed always pass. A blank optional
            // field also passes.
            InputType.NUMBER -> {

                // Change validation result depending on the current text matches with the expected.
                isValid = text!!.isValidPhone()
                verifyMessage = ResponseState.FORMAT
            }
            InputType.DNI -> {

                // Change validation result depending on the current text matches with the expected.
                isValid = text!!.isValidDni()
                verifyMessage = ResponseState.FORMAT
            }
            InputType.EMAIL -> {

                // Change validation result depending on the current text matches with the expected.
                isValid = text!!.isValidEmail()
                verifyMessage = ResponseState.EMAIL
            }
            else -> isValid = true
        }
    } else isValid = true

    // Check if the field is not valid.
    if(!isValid) {
        // Call callback to return the error message.
        callback.handle(this to verifyMessage!!)
    } else error = ""

    // The callback hears only failures. Success clears the layout's error text.
    return isValid
}

/**
 * Remove the required marker of the existing field.
 */
fun TextInputLayout.removeRequiredMarker() {

    // Check if the field is required.
    if(hasRequiredMarker()) {

        // Get the current hint.
        val text = hint

        // Drop the trailing marker from the hint.
        hint = if (text != null) text.dropLast(2) else null
    }
}

/**
 * removeRequiredMarker drops exactly two characters, so it relies on this marker being two long.
 */
private const val requiredString: String = " *"

/**
 * Add the required marker to the existing field.
 */
fun TextInputLayout.addRequiredMarker() {
    // Removing first keeps repeated calls from stacking markers.
    removeRequiredMarker()
    // Concatenate the hint with the marker.
    hint = "$hint$requiredString"
}

/**
 * Set the text color resolved from a theme attribute.
 */
inline fun setThemeTextColor(context: Context, textView: AppCompatTextView, @AttrRes resId: Int) {
    val typedValue = TypedValue()
    context.theme.resolveAttribute(resId, typedValue, true)
    val resourceId = typedValue.resourceId
    // A colour attribute resolves either to a resource, giving a non-zero resourceId, or to a raw
    // colour held in data.
    textView.setTextColor(if (resourceId != 0) ContextCompat.getColor(context, resourceId) else typedValue.data)
}

/** The digits of a phone number as a number (null when it has none). */
fun String.sanitize(): Long? = filter { it.isDigit() }.toLongOrNull()
