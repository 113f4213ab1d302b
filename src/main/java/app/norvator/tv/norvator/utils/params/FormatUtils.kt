package app.norvator.tv.norvator.utils.params

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import java.text.Normalizer
import java.util.Locale

object FormatUtils {

    /**
     * The file name of a channel's icon from its title, without extension: diacritics are dropped,
     * letters are lower-cased and each run of white space becomes '_', e.g. "ČT 1 HD" gives
     * "ct_1_hd". Other characters stay, so callers encode the result for a URL.
     */
    @JvmStatic
    fun toIconName(channelTitle: String): String =
        Normalizer.normalize(channelTitle.trim(), Normalizer.Form.NFD)
            .replace("\\p{Mn}+".toRegex(), "")
            .lowercase(Locale.ROOT)
            .replace("\\s+".toRegex(), "_")

    @JvmStatic
    fun hideKeyboard(editText: EditText) {
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(editText.windowToken, 0)
    }
}
