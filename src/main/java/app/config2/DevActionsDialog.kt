/*
 * Builds a developer menu dialog whose rows each close the menu and then open a secondary dialog,
 * a share or copy dialog, or a message. Two switches store debug flags in shared preferences and
 * start coroutine side effects. createDevActionsDialog is the only public entry point. It inflates
 * the layout, hides rows based on flavor constants and build type, wires listeners that capture
 * the created AlertDialog, and binds it to the activity lifecycle before returning it unshown.
 * Dependencies are pulled from the app component the first time the object is accessed.
 */
package app.config2

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import app.di.AppSingletons
import app.lifecycle.DialogLifecycleBinder
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.ui.ComponentFragment
import app.ui.DataAccessImpl
import injection.TvBaseActivity
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.BuildConfig
import nl.wellaria.vlaanderen.R

object DevActionsDialog {
    /**
     * Option codes understood by shareDebugData; only these two map to a stored value, and any
     * other number yields null and the "no data" toast.
     */
    private const val FCM_TOKEN_OPTION = 0
    private const val FIREBASE_INSTANCE_ID_OPTION = 1

    /**
     * These are initialized once when the object is first touched, so ExApplication's component
     * must already exist by then; the instances are then held for the life of the process.
     */
    private val sessionProvisionProvider = ExApplication.getAppComponent().sessionProvisionProvider()
    private val sessionHandler = ExApplication.getAppComponent().sessionHandler()
    private val flavorConstants = ExApplication.getAppComponent().flavorConstants()
    private val newTranslationsUseCase = ExApplication.getAppComponent().newTranslationsUseCase()
    private val translator = ExApplication.getAppComponent().translator()

    private val sharedPrefs = ExApplication.getAppComponent().sharedPrefs()

    /**
     * Each click handler dismisses the menu before opening the next screen, so the menu does not
     * remain stacked beneath it and must be recreated through createDevActionsDialog to appear
     * again.
     */
    private fun onFcmTokenClick(dialog: AlertDialog, activity: TvBaseActivity, view: View) {
        dialog.dismiss()
        shareDebugData(activity, FCM_TOKEN_OPTION)
    }

    private fun onFirebaseIdClick(dialog: AlertDialog, activity: TvBaseActivity, view: View) {
        dialog.dismiss()
        shareDebugData(activity, FIREBASE_INSTANCE_ID_OPTION)
    }

    private fun onChromecastIdClick(dialog: AlertDialog, activity: TvBaseActivity, view: View) {
        dialog.dismiss()
        showChromecastIdDialog(activity)
    }

    private fun onSettingsClick(dialog: AlertDialog, activity: TvBaseActivity, view: View) {
        dialog.dismiss()
        // This dialog is shown directly, without the DialogLifecycleBinder call the other
        // secondary dialogs get.
        createKeywordsDialog(activity, sharedPrefs, translator).show()
    }

    private fun onFeatureFlagsClick(dialog: AlertDialog, activity: TvBaseActivity, view: View) {
        dialog.dismiss()
        showFeatureFlagsDialog(activity)
    }

    private fun onBatchClick(dialog: AlertDialog, activity: TvBaseActivity, view: View) {
        dialog.dismiss()
        showBatchIdDialog(activity)
    }

    private fun onEndpointClick(dialog: AlertDialog, activity: TvBaseActivity, view: View) {
        dialog.dismiss()
        showEndpointDialog(activity)
    }

    private fun onEnvClick(dialog: AlertDialog, activity: TvBaseActivity, view: View) {
        dialog.dismiss()
        showEnvDialog(activity)
    }

    private fun onEnvChooserClick(dialog: AlertDialog, activity: TvBaseActivity, view: View) {
        dialog.dismiss()
        showIdxDialog(activity)
    }

    private fun onUsabillaClick(dialog: AlertDialog, activity: TvBaseActivity, view: View) {
        dialog.dismiss()
        showUsabillaFormDialog(activity)
    }

    private fun onSignatureClick(dialog: AlertDialog, activity: TvBaseActivity, view: View) {
        dialog.dismiss()
        shareAppSignature(activity)
    }

    /**
     * The flag is stored before the coroutine starts, so the reload runs after the new value is
     * persisted; the coroutine lives in the activity's lifecycleScope and is cancelled if the
     * activity is destroyed.
     */
    private fun onLanguageSwitchChanged(activity: TvBaseActivity, button: CompoundButton, checked: Boolean) {
        sharedPrefs.setTranslationsDebugEnabled(checked)

        // Reload translations so the new setting takes effect
        activity.lifecycleScope.launch {
            val languageCode = sharedPrefs.getLanguageCode()
            newTranslationsUseCase.loadTranslations(languageCode)
        }
    }

    /**
     * The login attempt runs whether the switch was turned on or off, and only when fetchProvision
     * returns non-null. The debug tag is shown only if login yields data and the activity is a
     * TVApiMainActivity; other activities get no visible result.
     */
    private fun onLoginSwitchChanged(activity: TvBaseActivity, button: CompoundButton, checked: Boolean) {
        sharedPrefs.setLoginSwitchEnabled(checked)
        activity.lifecycleScope.launch {
            if (sessionProvisionProvider.fetchProvision() != null) {
                sessionHandler.login().getData()?.let {
                    (activity as? TVApiMainActivity)?.showDebugTag()
                }
            }
        }
    }

    /**
     * The signature is computed once and the same string is used both for the copy/share dialog
     * and for the send intent in its callback.
     */
    private fun shareAppSignature(activity: TvBaseActivity) {
        val signature = ComponentFragment(activity).appSignature()
        DataAccessImpl.showShareDialog(
            context = activity,
            isCopy = true,
            title = translator.translate("sg.ui.developer.app.signature"),
            data = signature,
        ) { sendSignatureIntent(signature, activity) }
    }

    /**
     * Builds a plain-text ACTION_SEND intent and starts it directly on the activity, without
     * wrapping it in a chooser.
     */
    private fun sendSignatureIntent(dataString: String, activity: TvBaseActivity) {
        with(Intent()) {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, dataString)
            type = "text/plain"
            activity.startActivity(this)
        }
    }

    private fun showBatchIdDialog(activity: TvBaseActivity) {
        // A null installation ID is replaced by a fallback message, and that text is what gets
        // both displayed and copied to the clipboard when OK is pressed.
        val batchId = AppSingletons.instance.installationId() ?: "Batch not supported"
        DataAccessImpl.showMessageDialog(
            activity = activity,
            message = batchId,
            title = "Batch Installation ID",
            onOk = { // copy to clipboard
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                val clip = ClipData.newPlainText("Installation ID", batchId)
                clipboard?.setPrimaryClip(clip)
            },
        )
    }

    /**
     * ENDPOINT and ENV use the same EnvironmentDialog builder with a different setting type; each
     * dialog is bound to the activity before show so it follows the activity's lifecycle.
     */
    private fun showEndpointDialog(activity: TvBaseActivity) {
        EnvironmentDialog()
            .createSettingDialog(activity, EnvironmentDialog.SettingType.ENDPOINT)
            .also { DialogLifecycleBinder.bindDialogToActivity(activity, it) }.show()
    }

    private fun showEnvDialog(activity: TvBaseActivity) {
        EnvironmentDialog()
            .createSettingDialog(activity, EnvironmentDialog.SettingType.ENV)
            .also { DialogLifecycleBinder.bindDialogToActivity(activity, it) }.show()
    }

    /**
     * Chromecast, IDX and Usabilla IDs share IdConfigDialog and differ only by IdType.
     */
    private fun showChromecastIdDialog(activity: TvBaseActivity) {
        IdConfigDialog()
            .createIdDialog(activity, IdConfigDialog.IdType.CHROMECAST_ID)
            .also { DialogLifecycleBinder.bindDialogToActivity(activity, it) }.show()
    }

    private fun showIdxDialog(activity: TvBaseActivity) {
        IdConfigDialog()
            .createIdDialog(activity, IdConfigDialog.IdType.IDX)
            .also { DialogLifecycleBinder.bindDialogToActivity(activity, it) }.show()
    }

    /**
     * Maps the option code to a stored value: FCM_TOKEN_OPTION reads the push token,
     * FIREBASE_INSTANCE_ID_OPTION the Firebase instance ID.
     */
    private fun shareDebugData(activity: TvBaseActivity, option: Int) {
        val dataString: String? = when (option) {
            FCM_TOKEN_OPTION -> sharedPrefs.getPushToken()
            FIREBASE_INSTANCE_ID_OPTION -> sharedPrefs.getFirebaseInstanceId()
            else -> null
        }

        // Only null triggers the toast; an empty string still opens the share dialog with empty
        // data.
        if (dataString == null) {
            Toast.makeText(activity, "There is no data available to show", Toast.LENGTH_SHORT).show()
        } else {
            DataAccessImpl.showShareDialog(
                context = activity,
                isCopy = true,
                title = activity.getString(R.string.firebase_share_data),
                data = dataString,
            ) { sendDataIntent(dataString, activity) }
        }
    }

    private fun sendDataIntent(dataString: String, activity: TvBaseActivity) {
        with(Intent()) {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, dataString)
            type = "text/plain"
            activity.startActivity(this)
        }
    }

    /**
     * createPlayerModeDialog can return null, in which case nothing is bound or shown and the user
     * gets no feedback after the menu closes.
     */
    private fun showFeatureFlagsDialog(activity: TvBaseActivity) {
        val dialog = createPlayerModeDialog(activity, sharedPrefs)
        dialog?.let { DialogLifecycleBinder.bindDialogToActivity(activity, it) }
        dialog?.show()
    }

    private fun showUsabillaFormDialog(activity: TvBaseActivity) {
        IdConfigDialog()
            .createIdDialog(activity, IdConfigDialog.IdType.USABILLA_FORM_ID)
            .also { DialogLifecycleBinder.bindDialogToActivity(activity, it) }.show()
    }

    @JvmStatic
    fun createDevActionsDialog(activity: TvBaseActivity): AlertDialog {
        val dialogBuilder = AlertDialog.Builder(activity)
        val inflater = LayoutInflater.from(activity)

        // Inflated with no parent and attachToRoot false because the AlertDialog becomes the
        // view's host through setView.
        val dialogView = inflater.inflate(R.layout.dev_actions_dialog, null, false)
        dialogBuilder.setView(dialogView)

        // The dialog is created before the listeners are wired so each lambda can capture it and
        // dismiss it on click.
        val dialog = dialogBuilder.create()

        // Each !! lookup throws if the layout lacks that ID, so renaming a view in
        // dev_actions_dialog requires updating it here.
        val platformConfigLayout = dialogView.findViewById<LinearLayout>(R.id.batch_ll)!!
        val isBatchEnabled = flavorConstants.isBatchEnabled
        platformConfigLayout.visibility = if (isBatchEnabled) View.VISIBLE else View.GONE

        val idxConfig = dialogView.findViewById<TextView>(R.id.env_chooser)!!
        // The IDX chooser row is shown only when the TV API SSO flow is disabled.
        idxConfig.visibility = if (flavorConstants.isTvapiSsoFlowEnabled) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // A click listener is attached only when the row is visible, so a hidden chooser has no
        // handler.
        if (idxConfig.visibility == View.VISIBLE) {
            dialogView.findViewById<TextView>(R.id.env_chooser)!!.setOnClickListener { view ->
                onEnvChooserClick(dialog, activity, view)
            }
        }

        dialogView.findViewById<TextView>(R.id.ssoButtonFcmToken)!!.setOnClickListener { view ->
            onFcmTokenClick(dialog, activity, view)
        }

        dialogView.findViewById<TextView>(R.id.ssoButtonFirebaseId)!!.setOnClickListener { view ->
            onFirebaseIdClick(dialog, activity, view)
        }

        dialogView.findViewById<TextView>(R.id.chromecastId)!!.setOnClickListener { view ->
            onChromecastIdClick(dialog, activity, view)
        }

        dialogView.findViewById<TextView>(R.id.settings)!!.setOnClickListener { view ->
            onSettingsClick(dialog, activity, view)
        }

        dialogView.findViewById<TextView>(R.id.featureFlags)!!.setOnClickListener { view ->
            onFeatureFlagsClick(dialog, activity, view)
        }

        dialogView.findViewById<TextView>(R.id.batchInstallationId)!!.setOnClickListener { view ->
            onBatchClick(dialog, activity, view)
        }

        dialogView.findViewById<TextView>(R.id.endpointChooser)!!.setOnClickListener { view ->
            onEndpointClick(dialog, activity, view)
        }

        dialogView.findViewById<TextView>(R.id.envSettings)!!.setOnClickListener { view ->
            onEnvClick(dialog, activity, view)
        }

        // isChecked is set from preferences before the listener is attached, so restoring the
        // saved state does not fire onLanguageSwitchChanged and trigger a translation reload.
        dialogView.findViewById<SwitchCompat>(R.id.translationsSwitch)!!.apply {
            isChecked = sharedPrefs.isTranslationsDebugEnabled()
            setOnCheckedChangeListener { button, isChecked ->
                onLanguageSwitchChanged(activity, button, isChecked)
            }
        }

        dialogView.findViewById<SwitchCompat>(R.id.loginSwitch)!!.apply {
            // Same ordering as the translations switch: setting the initial state before the
            // listener avoids running a login on dialog creation.
            isChecked = sharedPrefs.isLoginSwitchEnabled()
            setOnCheckedChangeListener { button, isChecked ->
                onLoginSwitchChanged(activity, button, isChecked)
            }
        }

        val isUsabillaEnabled = flavorConstants.isUsabillaEnabled

        // With Usabilla disabled the row is removed from layout with GONE and receives no
        // listener.
        if (isUsabillaEnabled) {
            dialogView.findViewById<TextView>(R.id.usabillaFormId)!!.setOnClickListener { view ->
                onUsabillaClick(dialog, activity, view)
            }
        } else {
            dialogView.findViewById<TextView>(R.id.usabillaFormId)!!.visibility = View.GONE
        }

        // Only a build type exactly equal to "dev" exposes the signature row; every other build
        // type hides it.
        val isDevelopment = BuildConfig.BUILD_TYPE.toString() == "dev"
        if (isDevelopment) {
            dialogView.findViewById<TextView>(R.id.appSignature)!!.setOnClickListener { view ->
                onSignatureClick(dialog, activity, view)
            }
        } else {
            dialogView.findViewById<TextView>(R.id.appSignature)!!.visibility = View.GONE
        }

        // The dialog is bound to the activity but not shown; the caller must call show() on the
        // returned instance.
        DialogLifecycleBinder.bindDialogToActivity(activity, dialog)
        return dialog
    }
}
