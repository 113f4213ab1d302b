package app.settings.ui

import android.view.View
import app.norvator.tv.norvator.model.tvapi.lang.LanguagesModel
import app.translation.LanguageDialogFragment

/** Opens the language choice with the languages of the model it was made with. */
class LanguageClickListener(
    private val model: LanguagesModel,
    private val fragment: TvApiSettingsFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        LanguageDialogFragment(model).show(fragment.parentFragmentManager, null)
    }
}
