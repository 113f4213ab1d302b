/*
 * Builds a developer dialog for picking either a TVAPI endpoint or an environment from the lists
 * in FeatureConfig, and stores the choice in user preferences. createSettingDialog builds a
 * single-choice list. Tapping a row stores that option at once through saveOption, and the Save
 * button only runs the follow-up in onSettingSelected. For an endpoint, that follow-up logs out
 * and closes the app; for an environment, it logs out and then logs back in.
 */
package app.config2

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.config.FeatureConfig
import app.di3.TranslationService
import app.lifecycle.DialogLifecycleBinder
import app.norvator.tv.norvator.ExApplication
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

class EnvironmentDialog () {

    private val sharedPrefs = ExApplication.appComponent().userPreferences()
    private var translator: TranslationService = ExApplication.appComponent().translationService()
    private var flavorConstants: FeatureConfig = ExApplication.appComponent().featureConfig()
    private val tvApiSessionHandler = ExApplication.appComponent().sessionHandler()

    enum class SettingType {
        ENDPOINT, ENV
    }

    /**
     * Runs from the Save button after the tapped option is already stored, so either branch acts
     * on the newly saved value.
     */
    private fun onSettingSelected(activity: Activity, type: SettingType) {
        when (type) {
            SettingType.ENDPOINT -> showEndpointResetWarning(activity)
            SettingType.ENV -> resetEnvironment()
        }
    }

    private fun showEndpointResetWarning(activity: Activity) {
        // The logout is launched on the application scope before the warning is built, so it
        // starts whether or not the user has tapped OK yet.
        ExApplication.appComponent().applicationScope().launch {
            tvApiSessionHandler.logout(true)
        }
        // The dialog is not cancelable, so its only way out is OK, which ends the process with
        // status 0.
        AlertDialog.Builder(activity).setTitle("Warning")
            .setMessage("The app will be closed. To reset/edit TVAPI environment use the developer options again or reinstall the app")
            .setPositiveButton(translator.translate("sg.ui.action.ok")) { di, i ->
                di.dismiss()
                exitProcess(0)
            }.setCancelable(false).create().show()
    }

    private fun resetEnvironment() {
        // Logout and login run one after the other in the same coroutine, so login starts only
        // after logout returns.
        ExApplication.appComponent().applicationScope().launch {
            tvApiSessionHandler.logout()
            tvApiSessionHandler.login()
        }
    }

    /**
     * Falls back to 0 when nothing is stored. A stored value that is missing from the list gives
     * -1 from indexOf, which leaves no row checked; for example, a stored env "x" that is not in
     * envs gives -1.
     */
    private fun getSelectedOptionIndex(type: SettingType): Int {
        return when (type) {
            SettingType.ENDPOINT -> sharedPrefs.getTvApiEndpoint()?.let {
                flavorConstants.alternativeTvapiEndpoints.indexOf(it)
            } ?: 0
            SettingType.ENV -> sharedPrefs.getEnvironment()?.let {
                flavorConstants.envs.indexOf(it)
            } ?: 0
        }
    }

    private fun getOptions(type: SettingType): List<String?> {
        return when (type) {
            SettingType.ENDPOINT -> flavorConstants.alternativeTvapiEndpoints
            SettingType.ENV -> flavorConstants.envs
        }
    }

    private fun createOptionClickListener(type: SettingType): DialogInterface.OnClickListener {
        return DialogInterface.OnClickListener { di, i ->
            saveOption(i, type)
        }
    }

    private fun saveOption(index: Int, type: SettingType) {
        when (type) {
            SettingType.ENDPOINT -> {
                val endpoint = flavorConstants.alternativeTvapiEndpoints[index]
                sharedPrefs.setTvApiEndpoint(endpoint)
            }
            SettingType.ENV -> {
                val environment = flavorConstants.envs[index]
                sharedPrefs.setEnvironment(environment)
            }
        }
    }

    private fun getDialogTitle(type: SettingType): String {
        return when (type) {
            SettingType.ENDPOINT -> "Choose TVAPI endpoint:"
            SettingType.ENV -> "Choose environment:"
        }
    }

    fun createSettingDialog(activity: Activity, type: SettingType): AlertDialog {
        val title = getDialogTitle(type)
        val selectedIndex = getSelectedOptionIndex(type)
        // Null or blank entries get a readable label, but positions are unchanged, so saveOption's
        // index still maps back to the original list.
        val options = getOptions(type).map {
            if (it.isNullOrBlank()) "Default (empty - production)"
            else it
        }.toTypedArray()
        val listener = createOptionClickListener(type)

        val alertDialog = AlertDialog.Builder(activity).setTitle(title)
            .setSingleChoiceItems(options, selectedIndex, listener)
            .setPositiveButton(translator.translate("sg.ui.action.save")) { di, i ->
                onSettingSelected(activity, type)
                di.dismiss()
            }.create()

        // The dialog is handed to DialogLifecycleBinder with the activity and returned unshown, so
        // the caller must still show it.
        DialogLifecycleBinder.bindDialogToActivity(activity, alertDialog)

        return alertDialog
    }
}
