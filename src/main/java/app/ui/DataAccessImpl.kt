/*
 * Builds and shows the app's alert dialogs, one snackbar and OSD prompts, with labels and messages
 * taken from translation keys through TranslationService. Most methods follow the same order:
 * return early if the activity is finishing, build with AlertDialog.Builder, hand the dialog to
 * DialogLifecycleBinder, then show it. The suspend methods wrap a dialog in
 * suspendCancellableCoroutine, and a button click or a cancel resumes or cancels the caller. Some
 * create* and show* methods only build and return the dialog, and the caller must show it. The
 * object keeps no state of its own; each call looks up the translator afresh.
 */
package app.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.ui.components.OsdView
import app.components.RepeatType
import app.di3.TranslationService
import app.lifecycle.ActivityFinishChecker
import app.lifecycle.DialogLifecycleBinder
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.message_queue.response.OsdResponse
import app.ui.imageoverlay.loadImage
import app.ui.imageoverlay.setButtonTextOrHide
import app.ui.imageoverlay.setTextOrHide
import app.util.getBrandColor
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import io.reactivex.disposables.Disposable
import injection.TvBaseActivity
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import nl.wellaria.vlaanderen.R

/**
 * Builds and shows the app's dialogs, snackbars and on-screen prompts.
 */
object DataAccessImpl {

    /**
     * Looks up the translator through the application component on every call instead of caching
     * it, so every translate call below repeats this lookup.
     */
    fun getTranslations(): TranslationService = ExApplication.appComponent().translator()

    /**
     * Resolves a translation key to display text with no format arguments; every fixed button
     * label and message in this object comes through here.
     */
    private fun translate(key: String): String = getTranslations().translateFormatted(key)

    /**
     * A null key passes through as null, so showOsdDialog and showOsdPrompt can hand optional
     * texts straight to their setters.
     */
    private fun localizeNullable(key: String?): String? = if (key != null) getTranslations().translateFormatted(key) else null

    /**
     * Show the simple ok dialog.
     *
     * Does nothing if the activity is no longer available.
     *
     * @param activity Activity to show the dialog
     * @param message Message to display on the dialog
     * @param title Title for dialog - default is unspecified (none)
     * @param secondButtonKey Translation key for neutral action - default is unspecified (none) - action is ignored if unspecified
     * @param secondButtonCallback Callback invoked if second button clicked, default does nothing.
     * @param onOk Callback invoked when dialog confirmed or cancelled. Defaults nothing.
     */
    fun showMessageDialog(activity: Activity, message: String?, title: String? = null,
                          secondButtonKey: String? = null, secondButtonCallback: () -> Unit = {},
                          onOk: () -> Unit = {}) {
        // A finishing activity skips the whole method, so neither callback ever runs in that case.
        if (!ActivityFinishChecker.isActivityFinished(activity)) {
            // OK button: onOk runs first, then the dialog closes.
            val listener = DialogInterface.OnClickListener { dialog, _ ->
                onOk.invoke()
                dialog.dismiss()
            }

            // Neutral button listener; it is attached only when secondButtonKey is non-null.
            val sbcListener = DialogInterface.OnClickListener { dialog, _ ->
                secondButtonCallback.invoke()
                dialog.dismiss()
            }

            // The message is shown exactly as passed, not translated; only the button labels come
            // from translation keys.
            val dialog = AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(translate("sg.ui.action.ok"), listener)
                    .create().apply {
                        // A null title leaves the dialog without a title.
                        title?.let { setTitle(it) }
                        // The key is translated here, so callers pass a translation key, not
                        // display text; with a null key no neutral button exists and
                        // secondButtonCallback can never run.
                        secondButtonKey?.let { setButton(AlertDialog.BUTTON_NEUTRAL, translate(it), sbcListener) }
                    }

            // Handed to DialogLifecycleBinder before it is shown, the same order used by the other
            // activity-bound dialogs here.
            DialogLifecycleBinder.bindDialogToActivity(activity, dialog)

            // Back press and outside touch both count as cancel.
            dialog.setCanceledOnTouchOutside(true)
            // Cancelling also runs onOk, so the caller sees one outcome whether the user confirms
            // or dismisses.
            dialog.setOnCancelListener {
                onOk.invoke()
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    /**
     * Data-respect consent with allow, disallow and configure options.
     */
    private fun buildRespectDataConsent() = DialogData(
            translate("sg.ui.consent.respect_data.desc"),
            translate("sg.ui.action.allow") to ConsentEvent.AllowEvent,
            translate("sg.ui.action.disallow") to ConsentEvent.DisallowEvent,
            translate("sg.ui.consent.configure") to ConsentEvent.ConfigureEvent
    )

    /**
     * Generic two-option consent: the description key is translated here, and the allow and
     * disallow labels map to AllowEvent and DisallowEvent.
     */
    fun buildConsentData(descriptionKey: String) = DialogData(
            translate(descriptionKey),
            translate("sg.ui.action.allow") to ConsentEvent.AllowEvent,
            translate("sg.ui.action.disallow") to ConsentEvent.DisallowEvent
    )

    /**
     * Reminder shown when consent is off; its enable label maps to AllowEvent and its cancel label
     * to DisallowEvent, so callers handle it with the same events as buildConsentData.
     */
    fun buildConsentDisabledData() = DialogData(
            translate("sg.ui.error.reminder.consent_disabled"),
            translate("sg.ui.error.reminder.consent_disabled.enable") to ConsentEvent.AllowEvent,
            translate("sg.ui.error.reminder.consent_disabled.cancel") to ConsentEvent.DisallowEvent
    )

    /**
     * translationY is negated, so a positive value lifts the snackbar. For example, 48f moves it
     * 48 pixels above its usual bottom position.
     */
    fun showSnackbar(view: View, message: String, translationY: Float = 0f) {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        snackbar.view.translationY = -translationY
        snackbar.show()
    }

    /**
     * message is a translation key. The dialog cannot be cancelled, so it closes only through its
     * button or the activity-state emission.
     */
    fun showRetryDialog(activity: Activity, message: String, buttonCallback: () -> Unit) {
        if (ActivityFinishChecker.isActivityFinished(activity)) {
            return
        }
        // The retry button only closes the dialog; buttonCallback runs from the dismiss listener
        // below.
        val listener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
        val dialog = AlertDialog.Builder(activity)
                .setMessage(translate(message))
                .setPositiveButton(translate("sg.ui.action.retry"), listener)
                .setCancelable(false)
                .setOnCancelListener { dialog -> dialog.dismiss() }
                .create()
        dialog.setCanceledOnTouchOutside(false)
        // For a TvBaseActivity the dialog closes itself when observeActivityState(5) emits; for
        // any other activity there is no subscription and disposable stays null.
        val disposable: Disposable? = (activity as? TvBaseActivity)
                ?.observeActivityState(5)
                ?.subscribe { dialog.dismiss() }

        // Every dismiss runs buttonCallback, whether the retry button or the state emission closed
        // the dialog. The subscription is then disposed so it cannot fire on a closed dialog.
        dialog.setOnDismissListener {
            buttonCallback.invoke()
            disposable?.dispose()
        }
        dialog.show()
    }

    /**
     * Create a non-cancelable message dialog, it is caller's responsibility to show it.
     * If the activity is a [TvBaseActivity], the dialog is dismissed when it reports activity state 5.
     * Will return null if the activity is no longer available.
     * @param message Translation key of the dialog's text
     * @param activity Activity displaying Dialog
     */
    fun createLoadingDialog(activity: Activity, message: String): AlertDialog? {
        // A null return tells the caller that no dialog was built.
        if (ActivityFinishChecker.isActivityFinished(activity)) {
            return null
        }
        // With cancelling off, back press and outside touch do nothing; only an explicit dismiss
        // or the state emission below closes it.
        val dialog = AlertDialog.Builder(activity)
                .setMessage(translate(message))
                .setCancelable(false)
                .setOnCancelListener { dialog: DialogInterface -> dialog.dismiss() }
                .create()

        dialog.setCanceledOnTouchOutside(false)
        // Assigned only for a TvBaseActivity, so it stays null for other activities and the
        // dispose call below becomes a no-op.
        var disposable: Disposable? = null
        if (activity is TvBaseActivity) {
            disposable = activity.observeActivityState(5)?.subscribe {
                dialog.dismiss()
            }
        }
        // Disposing on dismiss ends the activity-state subscription however the dialog was closed.
        dialog.setOnDismissListener { disposable?.dispose() }
        return dialog
    }

    /**
     * Checks the activity again at the moment of showing. showDialogOnMain calls this after a
     * post, and the activity may have begun finishing by then.
     */
    private fun showIfAlive(activity: Activity, dialog: Dialog) {
        if (ActivityFinishChecker.isActivityFinished(activity)) {
            return
        }
        DialogLifecycleBinder.bindDialogToActivity(activity, dialog)
        dialog.show()
    }

    /**
     * Retry and cancel both run buttonCallback, so the caller handles both the same way. The
     * dialog is already showing when it is returned.
     */
    fun showNetworkErrorDialog(activity: Activity, buttonCallback: () -> Unit): AlertDialog {
        val listener = DialogInterface.OnClickListener { dialog, _ ->
            buttonCallback.invoke()
            dialog.dismiss()
        }
        return AlertDialog.Builder(activity)
                .setTitle(translate("sg.ui.error.network.title"))
                .setMessage(translate("sg.ui.interactive_services_unreachable"))
                .setPositiveButton(translate("sg.ui.action.retry"), listener)
                .setOnCancelListener { dialog ->
                    buttonCallback.invoke()
                    dialog.dismiss()
                }
                .create()
                .also { it.show() }
    }

    /**
     * Returns null for a finished context. OK calls cancel rather than dismiss, so any cancel
     * listener the caller adds also fires on OK.
     */
    fun createVodRentingDialog(context: Context): AlertDialog? {
        if (ActivityFinishChecker.isContextFinished(context)) {
            return null
        }
        return AlertDialog.Builder(context)
                .setMessage(translate("sg.ui.vod.renting.not_allowed"))
                .setPositiveButton(translate("sg.ui.action.ok")) { dialog, _ ->
                    dialog.cancel()
                }
                .create()
    }

    /**
     * okListener receives only the positive click. The neutral button just closes the dialog, so
     * cancelling never reaches okListener.
     */
    fun createRemoveSeriesDialog(ctx: Activity, okListener: DialogInterface.OnClickListener): AlertDialog? {
        return if (ActivityFinishChecker.isActivityFinished(ctx)) {
            null
        } else AlertDialog.Builder(ctx)
                .setMessage(translate("sg.ui.message.record.remove_series_recordings"))
                .setTitle(translate("sg.ui.message.record.series.title"))
                .setPositiveButton(translate("sg.ui.action.yes.remove"), okListener)
                .setNeutralButton(translate("sg.ui.action.cancel")) { dialog, _ -> dialog.dismiss() }
                .create()
    }

    /**
     * Show a confirmation dialog with two buttons.
     *
     * @return true if confirmed, false if declined, null if the dialog was cancelled
     */
    private suspend fun showConfirmDialog(activity: Activity, title: String, body: String?, confirmation: String,
                                          cancellation: String): Boolean? {
        // If the activity is finishing, the continuation is cancelled, so the caller gets a
        // CancellationException instead of any of the three values.
        return suspendCancellableCoroutine { continuation: CancellableContinuation<Boolean?> ->
            if (ActivityFinishChecker.isActivityFinished(activity)) {
                continuation.cancel()
            } else {
                // Both buttons share this listener, and which tells them apart: BUTTON_POSITIVE
                // gives true and BUTTON_NEGATIVE gives false. Dismissing does not fire the cancel
                // listener, so the continuation resumes only once.
                val listener = DialogInterface.OnClickListener { di, which ->
                    di.dismiss()
                    continuation.resume(which == DialogInterface.BUTTON_POSITIVE)
                }
                val dialog = AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(body)
                        .setPositiveButton(confirmation, listener)
                        .setNegativeButton(cancellation, listener)
                        .create()
                DialogLifecycleBinder.bindDialogToActivity(activity, dialog)
                dialog.setCanceledOnTouchOutside(true)
                // Back press or an outside touch resumes with null, a third outcome separate from
                // declining.
                dialog.setOnCancelListener {
                    continuation.resume(null)
                }
                dialog.show()
            }
        }
    }

    /**
     * The positive button carries the unschedule-only label and the negative the
     * unschedule-and-remove label. So true means unschedule only, false means also remove, and
     * null means cancelled.
     */
    suspend fun confirmUnscheduleRemove(activity: Activity): Boolean? {
        return showConfirmDialog(activity,
                translate("sg.ui.message.record.series.title"),
                translate("sg.ui.message.record.series.unschedule_remove.desc"),
                translate("sg.ui.message.record.series.unschedule_only"),
                translate("sg.ui.message.record.series.unschedule_remove")
        )
    }

    /**
     * Ask user if he is sure to unschedule a recording.
     *
     * @return true if unscheduling confirmed; false otherwise (declined or cancelled)
     */
    suspend fun confirmUnschedule(activity: Activity): Boolean {
        // The elvis operator turns a cancelled dialog (null) into false.
        return showConfirmDialog(
                activity,
                translate("sg.ui.message.record.series.title"),
                translate("sg.ui.message.record.unschedule.text"),
                translate("sg.ui.message.record.unschedule.btn_choice.unschedule"),
                translate("sg.ui.message.record.unschedule.btn_choice.cancel")
        ) ?: false
    }

    /**
     * Keeps all three outcomes, so the caller can tell a cancel (null) from a decline (false).
     */
    suspend fun confirmRemoveRecordings(activity: Activity): Boolean? {
        return showConfirmDialog(activity,
                translate("sg.ui.message.record.series.title"),
                translate("sg.ui.account.npvr.remove_recordings_text"),
                translate("sg.ui.action.yes.remove"),
                translate("sg.ui.action.cancel")
        )
    }

    /**
     * Confirmation built from a custom layout. A null brand color leaves both buttons with their
     * default text color.
     */
    fun showDeleteDownloadSheet(ctx: Activity, title: String?, okListener: () -> Unit) {
        val brandColor = ctx.getBrandColor()
        if (ActivityFinishChecker.isActivityFinished(ctx)) return
        // Inflated with no parent because the AlertDialog provides the container once setView is
        // applied.
        val contentView = ctx.layoutInflater.inflate(R.layout.download_progress_bottom_sheet_layout, null, false)
        val dialog = AlertDialog.Builder(ctx)
                .setView(contentView)
                .create()
        // A null title falls back to the translated confirm-delete text.
        contentView.findViewById<TextView>(R.id.title)!!.apply {
            text = title ?: translate("sg.ui.download.osd.confirmdelete")
        }
        contentView.findViewById<TextView>(R.id.subtitle)!!.apply {
            text = translate("sg.ui.download.osd.confirmdelete.desc")
        }

        // The primary button is the keep action: it only closes the dialog and never calls
        // okListener.
        contentView.findViewById<MaterialButton>(R.id.primary_button)!!.apply {
            visibility = View.VISIBLE
            text = translate("sg.ui.action.download.cancel")
            if (brandColor != null) {
                setTextColor(ContextCompat.getColor(ctx, brandColor))
            }
            setOnClickListener {
                dialog.dismiss()
            }
        }
        // The secondary button is the delete action: okListener runs, then the dialog closes.
        contentView.findViewById<MaterialButton>(R.id.secondary_button)!!.apply {
            text = translate("sg.ui.action.download.delete")
            if (brandColor != null) {
                setTextColor(ContextCompat.getColor(ctx, brandColor))
            }
            setOnClickListener {
                okListener()
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Ask user if he is sure to remove a recording.
     *
     * @return true if removing confirmed; false otherwise (declined or cancelled)
     */
    suspend fun confirmRemoveRecording(activity: Activity): Boolean {
        // The remove text becomes the title and the body is null, so no message is set. A cancel
        // becomes false through the elvis operator.
        return showConfirmDialog(
                activity,
                translate("sg.ui.message.record.remove_recording_text"),
                null,
                translate("sg.ui.message.record.remove_recording.btn_choice.confirm"),
                translate("sg.ui.message.record.remove_recording.btn_choice.cancel")) ?: false
    }

    /**
     * The message is shown untranslated. OK and cancel both run doOnDismiss before closing, and
     * the dialog is returned already showing.
     */
    fun showWithDismissCallback(activity: Activity, message: String, doOnDismiss: () -> Unit): AlertDialog {
        val listener = DialogInterface.OnClickListener { dialog, _ ->
            doOnDismiss.invoke()
            dialog.dismiss()
        }
        return AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(translate("sg.ui.action.ok"), listener)
                .setOnCancelListener {
                    doOnDismiss.invoke()
                    it.dismiss()
                }.create().also { it.show() }
    }

    /**
     * onTimeout cancels the dialog, which reaches the cancel listener set in showOsdPrompt. So a
     * timeout fails the prompt with an exception, just as back press does.
     */
    private fun buildOsdChoices(response: OsdResponse, context: Context, dialog: AlertDialog,
                                continuation: CancellableContinuation<String?>): OsdView {
        return OsdView(context).apply {
            onTimeout = {
                dialog.cancel()
            }
            // A timeout of zero or below sets no timer, and the prompt waits until the user acts.
            if (response.timeout > 0) setTimeout(response.timeout)
            // Adds one button per choice, in list order. The label is translated and the value is
            // returned unchanged. A click resumes first and then dismisses; dismissing does not
            // trigger the cancel listener, so the prompt resumes only once.
            response.choices.forEach { choice ->
                addButton(translate(choice.label)) {
                    continuation.resume(choice.value)
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Show the OSD choices of [osdResponse].
     *
     * @return value of the chosen option; cancelling the dialog fails with an exception
     */
    suspend fun showOsdPrompt(osdResponse: OsdResponse, context: Context): String? {
        // The caller gets the chosen value from a choice button, or a plain Exception from any
        // cancel, whether caused by timeout, back press or an outside touch.
        return suspendCancellableCoroutine { continuation: CancellableContinuation<String?> ->
            if (ActivityFinishChecker.isActivityFinished(context as? Activity)) {
                continuation.cancel()
            } else {
                // A null label leaves the dialog without a title text.
                AlertDialog.Builder(context)
                        .setTitle(localizeNullable(osdResponse.label))
                        .create()
                        .apply {
                            setCanceledOnTouchOutside(true)
                            setOnCancelListener {
                                continuation.resumeWithException(Exception())
                            }
                            // The choices view needs both this dialog and the continuation, so it
                            // is built after create and before show.
                            setView(buildOsdChoices(osdResponse, context, this, continuation))
                            show()
                        }
            }
        }
    }

    /**
     * Posting to the main looper lets callers on any thread use this. The dialog appears in a
     * later pass of the main loop, and only if showIfAlive still finds the activity alive.
     */
    fun showDialogOnMain(activity: Activity, dialog: Dialog) {
        Handler(Looper.getMainLooper()).post { showIfAlive(activity, dialog) }
    }

    /**
     * Show the simple ok dialog with custom title and message.
     *
     * Does nothing if the activity is no longer available.
     *
     * @param activity Activity to show the dialog for
     * @param cancelable Allow the dialog to be closed by clicking outside or the back button - default is true
     * @param title Title of the dialog, not set if blank
     * @param message Message of the dialog, not set if empty
     * @param shouldTranslate Treat title and message as translation keys - default is false
     * @param onOkClick Action to perform if ok is clicked
     */
    fun showSimpleDialog(activity: Activity, cancelable: Boolean = true, title: String, message: String,
                         shouldTranslate: Boolean = false, onOkClick: Runnable? = null) {

        if (ActivityFinishChecker.isActivityFinished(activity)) {
            return
        }

        // Created empty and then filled, so the title and the message can each be skipped on their
        // own.
        val dialog = AlertDialog.Builder(activity).create()

        // The title uses isNotBlank but the message uses isNotEmpty. A title of "  " is skipped,
        // while a message of "  " is still set.
        if (title.isNotBlank()) {
            val localizedTitle = if (shouldTranslate) translate(title) else title
            dialog.setTitle(localizedTitle)
        }

        if (message.isNotEmpty()) {
            val msg = if (shouldTranslate) translate(message) else message
            dialog.setMessage(msg)
        }

        // The OK label is always translated, whatever shouldTranslate says.
        dialog.setButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE, translate("sg.ui.action.ok")) { dialog, _ ->
            onOkClick?.run()
            dialog.dismiss()
        }

        // One flag controls both back press and outside touch.
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
        DialogLifecycleBinder.bindDialogToActivity(activity, dialog)
        // Showing goes through a main-thread post, so the dialog appears after this method
        // returns, and only if the activity is still alive at that point.
        showDialogOnMain(activity, dialog)
    }

    /**
     * The empty title means no title is set. With cancelable false, only OK closes the dialog, and
     * OK runs onOkClick.
     */
    fun showUserBlockedDialog(activity: Activity, onOkClick: Runnable) {
        showSimpleDialog(activity, false, "", translate("sg.ui.sso.fatal.user_blocked"), true, onOkClick)
    }

    /**
     * Builder.show creates and shows the dialog in one step, so here the lifecycle binding happens
     * after the dialog is already visible.
     */
    fun showPlayServicesError(activity: Activity) {
        if (ActivityFinishChecker.isActivityFinished(activity)) {
            return
        }
        AlertDialog.Builder(activity)
                .setMessage(translate("sg.ui.error.google_play_services"))
                .setPositiveButton(translate("sg.ui.action.ok")) { dialog, _ ->
                    dialog.dismiss()
                }
                .show().apply {
                    DialogLifecycleBinder.bindDialogToActivity(activity, this)
                }
    }

    /**
     * Cancelling calls continuation.cancel, so the caller gets a CancellationException rather than
     * a RepeatType. The positive button yields SINGLE and the negative yields SERIES.
     */
    private suspend fun showRecordSeriesChoice(activity: Activity): RepeatType {
        return suspendCancellableCoroutine { continuation: CancellableContinuation<RepeatType> ->
            if (ActivityFinishChecker.isActivityFinished(activity))
                continuation.cancel()
            else {
                AlertDialog.Builder(activity)
                        .create()
                        .apply {
                            setTitle(translate("sg.ui.message.record.series.title"))
                            setMessage(translate("sg.ui.message.record.series.text"))
                            setCancelable(true)
                            setCanceledOnTouchOutside(true)
                            setOnCancelListener {
                                continuation.cancel()
                            }
                            setButton(AlertDialog.BUTTON_POSITIVE, translate("sg.ui.message.record.series.btn_choice.episode")) { di, _ ->
                                di.dismiss()
                                continuation.resume(RepeatType.SINGLE)
                            }
                            setButton(AlertDialog.BUTTON_NEGATIVE, translate("sg.ui.message.record.series.btn_choice.series")) { di, _ ->
                                di.dismiss()
                                continuation.resume(RepeatType.SERIES)
                            }
                            DialogLifecycleBinder.bindDialogToActivity(activity, this)
                            show()
                        }
            }
        }
    }

    /**
     * Public entry point that returns showRecordSeriesChoice's result unchanged, including its
     * cancellation.
     */
    suspend fun getRecordSeriesChoice(activity: Activity): RepeatType = showRecordSeriesChoice(activity)

    /**
     * Ask user to confirm removing the device; [onOkClicked] is invoked on confirmation.
     */
    fun confirmRemoveDevice(ctx: Context, deviceName: String, onOkClicked: DialogInterface.OnClickListener) {
        // A non-Activity context becomes null through the safe cast before the finished check.
        if (ActivityFinishChecker.isActivityFinished(ctx as? Activity)) {
            return
        }

        // deviceName is passed as a format argument, so it is inserted into the translated
        // message.
        AlertDialog.Builder(ctx)
                .setTitle(translate("sg.ui.account.devices.remove_device"))
                .setMessage(getTranslations().translateFormatted("sg.ui.account.devices.remove_device_text", deviceName))
                .setPositiveButton(translate("sg.ui.action.yes"), onOkClicked)
                .setNegativeButton(translate("sg.ui.action.no")) { dialog, _ ->
                    dialog.cancel()
                }
                .create()
                .apply {
                    // A TvBaseActivity gets the main-thread post with an alive check; any other
                    // context shows the dialog at once on the calling thread.
                    if (ctx is TvBaseActivity) {
                        showDialogOnMain(ctx, this)
                    } else {
                        show()
                    }
                }

    }

    /**
     * Show confirm dialog to logout.
     *
     * @return true if logout requested by user; false otherwise (cancelled or dismissed)
     */
    suspend fun confirmLogout(context: Context): Boolean {
        // Never throws for a finished context; it resolves to false instead.
        return suspendCancellableCoroutine { continuation: CancellableContinuation<Boolean> ->
            if (ActivityFinishChecker.isContextFinished(context)) {
                continuation.resume(false)
            } else {
                // Yes resumes with true, and AlertDialog's own button handling then closes the
                // dialog without a cancel. No calls cancel, which reaches the cancel listener and
                // resumes with false.
                val dialog = AlertDialog.Builder(context)
                        .setTitle(translate("sg.ui.action.logout"))
                        .setMessage(translate("sg.ui.logout.question.desc"))
                        .setPositiveButton(translate("sg.ui.action.yes")) { _, _ -> continuation.resume(true) }
                        .setNegativeButton(translate("sg.ui.action.no")) { dialog, _ -> dialog.cancel() }
                        .setOnCancelListener {
                            // Back press, an outside touch and the No button all end here with
                            // false.
                            continuation.resume(false)
                        }
                        .show()

                // If the waiting coroutine is cancelled, the dialog is closed so it is not left on
                // screen with nobody waiting for it.
                continuation.invokeOnCancellation { dialog.dismiss() }
            }
        }
    }
    /**
     * Show dialog to user with questions and options.
     *
     * @param title Displayed title
     * @param data Description and options shown in the dialog
     * @return consent selection
     */
    suspend fun showConsentWithData(activity: Activity, title: String, data: DialogData<ConsentEvent>): ConsentEvent? {
        // Title and options come from the caller. The result arrives through the continuation
        // handed to MultiChoiceDialog.createView.
        return suspendCancellableCoroutine { continuation: CancellableContinuation<ConsentEvent?> ->
            if (ActivityFinishChecker.isActivityFinished(activity))
                continuation.cancel()
            else {
                AlertDialog.Builder(activity)
                        .create()
                        .apply {
                            // The view receives the dialog and the continuation, so a selection
                            // made in it is what resumes the suspended call.
                            setView(MultiChoiceDialog.createView(activity.layoutInflater, this, data, continuation))
                            setTitle(title)
                            // With cancelling off, back press and outside touch leave the dialog
                            // open.
                            setCancelable(false)
                            setCanceledOnTouchOutside(false)
                            DialogLifecycleBinder.bindDialogToActivity(activity, this)
                            show()
                        }
            }
        }
    }

    /**
     * Show dialog with consent data.
     *
     * @return consent selection
     */
    suspend fun showConsentDialog(activity: Activity): ConsentEvent? {
        // Same flow as showConsentWithData, but with the fixed data-respect options, including
        // configure, and a fixed title.
        return suspendCancellableCoroutine { continuation: CancellableContinuation<ConsentEvent?> ->
            if (ActivityFinishChecker.isActivityFinished(activity))
                continuation.cancel()
            else {
                AlertDialog.Builder(activity)
                        .create()
                        .apply {
                            setView(MultiChoiceDialog.createView(activity.layoutInflater, this, buildRespectDataConsent(), continuation))
                            setTitle(translate("sg.ui.consent.respect_data"))
                            setCancelable(false)
                            setCanceledOnTouchOutside(false)
                            // Dims whatever is behind the dialog to 0.9, darker than the default,
                            // so the consent dialog stands out.
                            window?.setDimAmount(0.9f)
                            DialogLifecycleBinder.bindDialogToActivity(activity, this)
                            show()
                        }
            }
        }
    }

    /**
     * Create a dialog informing that disk space is not enough; the caller shows it.
     */
    fun showStorageFullDialog(context: Context, onPositiveClick: () -> Unit = {}): AlertDialog {
        // Only creates the dialog; the caller must show it. OK runs onPositiveClick and then
        // closes it.
        val dialog = AlertDialog.Builder(context)
                .setTitle(translate("sg.ui.download.storage_full"))
                .setMessage(translate("sg.ui.download.storage_full.desc"))
                .setPositiveButton(translate("sg.ui.action.ok")) { di, _ ->
                    onPositiveClick()
                    di.dismiss()
                }
                .create()
        // Outside touches are ignored, but back press still closes the dialog without running
        // onPositiveClick.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Shown at once. Because it cannot be cancelled, only the OK button closes it.
     */
    fun showCellularDownloadDialog(dialogContext: Context) {
        val builder = AlertDialog.Builder(dialogContext)
        builder.setTitle(translate("sg.ui.download.cellular.osd"))
        builder.setMessage(translate("sg.ui.download.cellular.osd.desc"))
        builder.setNeutralButton(translate("sg.ui.action.ok")) { dialogInterface: DialogInterface, _: Int ->
            dialogInterface.dismiss()
        }
        builder.setCancelable(false)
        builder.create()
        builder.show()
    }

    /**
     * Show password dialog; [onPositiveClick] runs only when the entered password matches.
     */
    fun showEasterEggDialog(context: Activity, onPositiveClick: () -> Unit) {
        val view = context.layoutInflater.inflate(R.layout.dialog_easter_egg_password, null, false)
        val passwordEditText = view.findViewById<EditText>(R.id.password_easter_egg)!!
        // The positive handler compares the entered text with a fixed string. AlertDialog closes
        // after any positive click, so a wrong entry closes the dialog without running
        // onPositiveClick.
        val easterEggDialog = AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(translate("sg.ui.action.ok")) { dialog: DialogInterface, _: Int ->
                    if (passwordEditText.text.toString() == "dev-password-placeholder") {
                        dialog.dismiss()
                        onPositiveClick()
                    }
                }
                .setNegativeButton(translate("sg.ui.action.cancel"))
                { dialog: DialogInterface, _: Int -> dialog.cancel() }
                .create()
        easterEggDialog.show()
    }

    /**
     * Generic OSD sheet. Titles and button labels are translation keys, and either button closes
     * the sheet after running its listener.
     */
    fun showOsdDialog(ctx: Activity, title: String?, subtitle: String?, primaryButton: String?, secondaryButton: String?,
                      imageGetter: (View).() -> String?, isLandscape: Boolean,
                      primaryButtonListener: () -> Unit, closeListener: () ->
                      Unit) {
        if (ActivityFinishChecker.isActivityFinished(ctx))
            return

        val contentView = ctx.layoutInflater.inflate(R.layout.generic_tvapi_osd, null, false)
        // imageGetter runs on the content view to obtain the poster source. A null result means no
        // image and the standard theme.
        val poster = imageGetter(contentView)

        var landscapePosterWidth: Int? = null

        // The landscape theme and width are used only when isLandscape is true and a poster
        // exists.
        val dialog = if (isLandscape && poster != null) {
            // 42.5% of the screen width; for example, 1920 pixels gives (1920 * 0.425).toInt() =
            // 816.
            landscapePosterWidth = (ctx.resources.displayMetrics.widthPixels * 0.425).toInt()
            AlertDialog.Builder(ctx, R.style.LandscapeDialogTheme)
                    .setView(contentView)
                    .create()
        } else {
            AlertDialog.Builder(ctx)
                    .setView(contentView)
                    .create()
        }

        contentView.findViewById<TextView>(R.id.title)!!.apply {
            // A null title key stays null through localizeNullable and is passed to setTextOrHide
            // as null.
            setTextOrHide(localizeNullable(title))
        }

        contentView.findViewById<TextView>(R.id.subtitle)!!.apply {
            setTextOrHide(localizeNullable(subtitle))
        }

        contentView.findViewById<MaterialButton>(R.id.primary_button)!!.apply {
            setButtonTextOrHide(localizeNullable(primaryButton))
            // The divider copies the button's visibility as left by setButtonTextOrHide, so a
            // hidden button leaves no divider.
            contentView.findViewById<View>(R.id.primary_button_divider)?.visibility = if (this.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            // Runs primaryButtonListener, then dismisses. Dismissing does not fire the cancel
            // listener, so closeListener does not also run.
            setOnClickListener {
                primaryButtonListener()
                dialog.dismiss()
            }
        }


        contentView.findViewById<MaterialButton>(R.id.secondary_button)!!.apply {
            setButtonTextOrHide(localizeNullable(secondaryButton))
            contentView.findViewById<View>(R.id.secondary_button_divider)?.visibility = if (this.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            // The secondary button runs closeListener, the same callback that back press triggers.
            setOnClickListener {
                closeListener()
                dialog.dismiss()
            }
        }

        // The poster view is optional in the layout; if it is missing, no image is loaded.
        contentView.findViewById<AppCompatImageView>(R.id.osd_poster)?.let { imageView ->
            if (landscapePosterWidth != null) {
                // A fixed width with height 0 and a dimensionRatio lets ConstraintLayout work out
                // the height from the width, using the horizontal aspect ratio resource.
                val params = imageView.layoutParams as ConstraintLayout.LayoutParams
                params.width = landscapePosterWidth
                params.height = 0
                params.dimensionRatio = ResourcesCompat.getFloat(imageView.context.resources, R.dimen.horizontalAspectRatio).toString()
                imageView.layoutParams = params
            }

            // loadImage receives imageGetter itself, not the poster value computed above.
            imageView.loadImage(imageGetter)
            imageView.visibility = if (poster != null) View.VISIBLE else View.GONE
        }

        // Back press cancels and runs closeListener.
        dialog.setCancelable(true)
        dialog.setOnCancelListener {
            closeListener()
        }
        // Outside touches are ignored, so only the buttons or back press close the sheet.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /** Shows an error message with a single OK button. */
    fun showErrorDialog(activity: Activity, message: String?) = showMessageDialog(activity, message)
    /**
     * Create a dialog telling that Google Play services are needed; the caller shows it.
     */
    fun showGooglePlayDialog(context: Context): AlertDialog = AlertDialog.Builder(context)
            .setMessage(translate("sg.ui.error.google_play_services"))
            .setPositiveButton(translate("sg.ui.action.ok")) { dialog, _ -> dialog.dismiss() }
            .create()

    /**
     * Shows [data] under [title] with a share button that runs [onShare]; with [isCopy] a copy
     * button puts the data on the clipboard.
     */
    fun showShareDialog(context: Context, isCopy: Boolean, title: String?, data: String, onShare: () -> Unit) {
        // The title and data are shown as given, not translated. Share runs onShare and then
        // closes the dialog.
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(data)
            .setPositiveButton(translate("sg.ui.action.share")) { dialog, _ ->
                onShare()
                dialog.dismiss()
            }
        // The copy button exists only when isCopy is true. The title becomes the clip label, and
        // if the clipboard service cannot be cast, the safe call skips the copy without error.
        if (isCopy) {
            builder.setNeutralButton(translate("sg.ui.action.copy")) { dialog, _ ->
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as? android.content.ClipboardManager)
                    ?.setPrimaryClip(android.content.ClipData.newPlainText(title, data))
                dialog.dismiss()
            }
        }
        // Builder.show creates and shows the dialog in one step, and no reference to it is
        // returned.
        builder.show()
    }
}
