/*
 * Builds an AlertDialog for viewing, setting, changing or clearing one of three developer IDs kept
 * in UserPreferences, chosen by IdType. Its dependencies are pulled from the application component
 * when the object is created. createIdDialog reads the current value, strips the configured prefix
 * for editing, and wires the positive button to saveIdFromInput and the neutral button to clearId.
 * IDX values get the prefix added back and are applied on the app scope, which also updates the
 * base URL; the other two types are written directly.
 */
package app.config2

import android.app.Activity
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.auth.xml.firstValue
import app.di3.AppComponent
import app.di3.TranslationService
import app.lifecycle.DialogLifecycleBinder
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.ExApplication
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R

class IdConfigDialog {

    private var dataProvider : AppComponent = ExApplication.dataRepository
    private val sharedPrefs: UserPreferences = ExApplication.getComponent().getUserPreferences()
    private val configModel = ExApplication.getComponent().getDpConfigModel()
    private var translator : TranslationService = ExApplication.getComponent().getTranslationService()
    private val baseUrlHelper = ExApplication.getComponent().getBaseUrlHelper()

    /**
     * Runs on the application scope, so it outlives the dialog. Nothing happens if the ID equals
     * the stored one. Otherwise the in-progress flag is raised before the new ID is stored, and
     * the base URL is then set from firstValue() of the login event flow.
     */
    private fun applyId(id: String) {
        ExApplication.getComponent().getAppScope().launch {
            if (sharedPrefs.getIdx() != id) {
                sharedPrefs.apply {
                    setIdChangeInProgress(true)
                    setIdx(id)
                }
                baseUrlHelper.baseUrl = (dataProvider.stateFlows.loginEventFlow.firstValue())
            }
        }
    }

    private fun getIdForType(type: IdType): String? = when(type) {
        IdType.IDX -> sharedPrefs.getIdx()
        IdType.USABILLA_FORM_ID -> sharedPrefs.getUsabillaFormId()
        IdType.CHROMECAST_ID -> sharedPrefs.getChromecastId()
    }

    /**
     * Only IDX has a prefix, taken from the config model; the other types use an empty prefix.
     */
    private fun getDefaultId(type: IdType): String = when(type) {
        IdType.IDX -> configModel.idxIdPrefix
        else -> ""
    }

    private fun clearId(type: IdType) {
        when(type) {
            IdType.IDX -> sharedPrefs.setIdx( null)
            IdType.USABILLA_FORM_ID -> sharedPrefs.setUsabillaFormId( null)
            IdType.CHROMECAST_ID -> sharedPrefs.setChromecastId(null )
        }
    }

    private fun saveIdFromInput(prefix:String, editText: EditText, type: IdType) {
        val id = editText.text.toString()
        when(type) {
            // Only IDX gets the prefix added: with prefix p- and input 42, the stored ID is p-42.
            IdType.IDX -> applyId(prefix + id)
            IdType.USABILLA_FORM_ID -> sharedPrefs.setUsabillaFormId(id)
            IdType.CHROMECAST_ID -> sharedPrefs.setChromecastId(id)
        }
    }

    private fun setHintForType(editText: EditText, type: IdType) {
        val hint = when(type) {
            IdType.IDX -> translator.translate("sg.ui.developer.idx.id")
            IdType.USABILLA_FORM_ID -> translator.translate("sg.ui.developer.usabila.form.id")
            IdType.CHROMECAST_ID -> translator.translate("sg.ui.developer.cast.id")
        }
        editText.hint = hint
    }
    private fun setTitleForType(textView: TextView, type: IdType) {
        val hint = when(type) {
            IdType.IDX -> translator.translate("sg.ui.developer.idx.conf")
            IdType.USABILLA_FORM_ID -> translator.translate("sg.ui.developer.usabila.form.title")
            IdType.CHROMECAST_ID -> translator.translate("sg.ui.developer.cast.conf")
        }
        textView.apply { text = hint }
    }



    fun createIdDialog(activity: Activity, type: IdType) : AlertDialog{
        val currentId = getIdForType(type)
        val defaultId = getDefaultId(type)

        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_id_configuration, null, false)
        setTitleForType(view.findViewById(R.id.dialogTitle)!!, type)
        val idEditText = view.findViewById<EditText>(R.id.idEditText)!!.also {
            it.apply { setHintForType(this, type) }
        }

        // When an ID exists, the description uses the same translation key with the current ID
        // passed as an argument.
        view.findViewById<TextView>(R.id.currentId)!!.text =
            if (currentId == null) translator.translate("sg.ui.developer.idx.desc") else
                translator.translate("sg.ui.developer.idx.desc", currentId)

       val builder= AlertDialog.Builder(activity)
            .setView(view)
            .setNegativeButton(translator.translate("sg.ui.action.cancel"), null)
            .setPositiveButton(
                if (currentId != null) translator.translate("sg.ui.action.change") else
                    translator.translate("sg.ui.action.set")
            ) { _, _ -> saveIdFromInput(defaultId, idEditText, type) }

        if (currentId != null) {
            // Removes the prefix so the field shows only the editable part, e.g. p-42 becomes 42,
            // and saving adds the prefix back. The remove button is offered only when an ID
            // exists.
            idEditText.setText(currentId.replace(defaultId, ""))
            builder.setNeutralButton(translator.translate("sg.ui.developer.idx.remove.id")) { _, _ -> clearId(type) }
        }
           // The dialog is handed to DialogLifecycleBinder together with the activity before it is
           // returned.
           return builder.create().apply { DialogLifecycleBinder.bindDialogToActivity(activity, this) }
    }

    /**
     * Each value selects which stored ID, hint, title and default prefix the dialog works with.
     */
    enum class IdType {IDX, USABILLA_FORM_ID, CHROMECAST_ID }
}
