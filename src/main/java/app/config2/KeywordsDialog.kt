/*
 * Builds a dialog with two switches that write keyword display flags straight into UserPreferences
 * whenever they are toggled. Each switch starts from the stored value, and the OK button only
 * dismisses the dialog.
 */
package app.config2

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import app.di3.TranslationService
import app.prefs2.UserPreferences
import nl.wellaria.vlaanderen.BuildConfig
import nl.wellaria.vlaanderen.R

/**
 * Bound to show_weblate_keywords_switch; stores its state with setShowWeblateKeywords.
 */
private fun onKeywordsSwitchChanged(
    sharedPrefs: UserPreferences,
    button: CompoundButton,
    isChecked: Boolean
) {
    sharedPrefs.setShowWeblateKeywords(isChecked)
}

/**
 * Bound to show_keywords_switch; stores its state with setShowKeywords.
 */
private fun onWeblateSwitchChanged(
    sharedPrefs: UserPreferences,
    button: CompoundButton,
    isChecked: Boolean
) {
    sharedPrefs.setShowKeywords(isChecked)
}

private fun dismissDialog(di: DialogInterface, i: Int) {
    di.dismiss()
}

fun createKeywordsDialog(context: Context,
           sharedPrefs: UserPreferences,
           translator: TranslationService) : AlertDialog {
    val builder = AlertDialog.Builder(context)

    // Inflated with a null parent, so the layout is attached only through setView.
    val view = View.inflate(context, R.layout.keywords_enable_dialog, null)
    builder.setView(view)

    // The weblate keywords switch is only shown outside release builds
    if (BuildConfig.BUILD_TYPE != "release") {
        view.findViewById<SwitchCompat>(R.id.show_weblate_keywords_switch)!!.visibility = View.VISIBLE
    }

    // The checked state is set before the listener is attached, so loading the stored value does
    // not write it back.
    view.findViewById<SwitchCompat>(R.id.show_weblate_keywords_switch)!!.isChecked = sharedPrefs.isShowWeblateKeywords()
    view.findViewById<SwitchCompat>(R.id.show_weblate_keywords_switch)!!.setOnCheckedChangeListener { button, isChecked ->
        onKeywordsSwitchChanged(sharedPrefs, button, isChecked)
    }
    view.findViewById<SwitchCompat>(R.id.show_keywords_switch)!!.isChecked = sharedPrefs.isShowKeywords()
    view.findViewById<SwitchCompat>(R.id.show_keywords_switch)!!.setOnCheckedChangeListener { button, isChecked ->
        onWeblateSwitchChanged(sharedPrefs, button, isChecked)
    }

    // Nothing is saved here, because each switch has already written its value when toggled.
    builder.setPositiveButton(translator.translate("sg.ui.action.ok"))
    { di, i ->
        dismissDialog(di, i)
    }

    return builder.create()
}
