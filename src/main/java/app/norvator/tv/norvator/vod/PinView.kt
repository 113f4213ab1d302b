package app.norvator.tv.norvator.vod

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText

/** Entry of a 4-digit PIN, hidden as dots. */
class PinView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatEditText(context, attrs) {

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        filters = arrayOf(InputFilter.LengthFilter(PIN_LENGTH))
    }

    /** The digits entered so far. */
    val pin: String get() = text?.toString().orEmpty()

    /** Hides the entry and the keyboard. */
    fun hide() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(windowToken, 0)
        visibility = View.GONE
    }

    private companion object {
        const val PIN_LENGTH = 4
    }
}
