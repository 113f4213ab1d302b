/*
 * Walks a user through renting an asset in one dialog with three stages: picking a deal from a
 * list, entering a four-digit PIN, and a finish screen. The next and action buttons change meaning
 * per stage, dispatched on the stage field. Submitting hands the chosen deal, PIN and voucher to
 * the Callback. The dialog stays non-cancelable with a spinner until the caller reports back
 * through showSuccess or showFailure. A finish-stage button then resumes the continuation with the
 * outcome and dismisses the dialog.
 */
package app.rent.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import app.norvator.tv.norvator.ds.models.vod.UViewVod
import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.response.RentResponse
import app.norvator.tv.norvator.model.vod.RentModel
import app.norvator.tv.norvator.vod.PinView

import app.di3.TranslationService
import app.ui.membericon.DateLabelFormatter
import app.ui.membericon.DividerItemDecoration2
import app.ui.showKeyboard

import com.google.android.material.button.MaterialButton

import kotlinx.coroutines.CancellableContinuation as ResultContinuation

import kotlin.coroutines.resume

import nl.wellaria.vlaanderen.R

class RentDialog(
    private val rentModel: RentModel,
    private val dialogContext: Context,
    private val translator: TranslationService,
    private val appName: String,
    private val callback: Callback,
    private val continuation: ResultContinuation<RentResult>
) : AlertDialog(dialogContext) {

    /**
     * Receives the dialog itself so the handler can call showSuccess or showFailure on it once the
     * rent request completes.
     */
    fun interface Callback {
        fun onSubmit(rentDialog: RentDialog, rentModel: RentModel, deal: AssetDeal, pin: String, voucher: String?)
    }

    /**
     * Decides what the two buttons do; only resetToDealStage, showPinStage, showFailure and
     * showSuccess change it.
     */
    private var stage: Stage = Stage.DEAL_SELECTION
    private var subtitle: TextView? = null
    private var nextButton: MaterialButton? = null
    private var progressbar: ContentLoadingProgressBar? = null
    private var actionButton: MaterialButton? = null
    private var recyclerView: RecyclerView? = null
    private var pinView: PinView? = null
    private var dealsAdapter: DealsAdapter? = null
    private var voucher: String? = null
    /**
     * Set by showSuccess or showFailure and read at FINISH to pick which result the continuation
     * receives.
     */
    private var isSuccess = false

    /**
     * The fields above are declared before this block so their initializers run first; otherwise
     * they would run after initView and wipe out the bound views and stage.
     */
    init {
        initView()
    }

    /**
     * After success, Watch gives PlayRentResult(true) and Watch later gives PlayRentResult(false);
     * after failure, OK gives EmptyDealCallback whatever play is.
     */
    private fun resumeAndDismiss(play: Boolean, isSuccess: Boolean) {
        when (isSuccess) {
            true ->
                continuation.resume(PlayRentResult(play))

            false ->
                continuation.resume(EmptyDealCallback)
        }
        dismiss()
    }

    private fun initView() {
        val view = LayoutInflater.from(dialogContext).inflate(R.layout.rent_movie_dialog, null, false)
        setView(view)
        bindViews(view)
    }

    private fun setupDealsList() {
        // With no deals no adapter is made, so resetToDealStage tries again on each return to this
        // stage.
        val deals = rentModel.deals ?: return
        val assetOwner = rentModel.assetOwner
        dealsAdapter = DealsAdapter(
            deals,
            assetOwner,
            translator,
            appName,
            DealsAdapter.DealClickListener { deal -> onDealSelected(deal) }
        )

        recyclerView?.run {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = dealsAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            ContextCompat.getDrawable(context, R.drawable.divider_horizontal)?.let {
                addItemDecoration(
                    DividerItemDecoration2(it).apply { setDrawLastItemDivider(true) }
                )
            }
        }
    }

    private fun onDealSelected(deal: AssetDeal) {
        dealsAdapter?.selectDeal(deal)
    }

    private fun bindViews(view: View) {
        with(view) {
            findViewById<TextView>(R.id.movie_title)!!.text = rentModel.assetTitle
            actionButton = findViewById<MaterialButton>(R.id.action_button)?.apply {
                setOnClickListener(::onActionClick)
            }
            nextButton = findViewById<MaterialButton>(R.id.next_button)?.apply {
                setOnClickListener(::onNextClick)
            }
            subtitle = findViewById(R.id.movie_subtitle)
            recyclerView = findViewById(R.id.deals_recyclerview)
            pinView = findViewById(R.id.pin_view)
            progressbar = findViewById(R.id.progress_bar)
        }

        // Runs last because it writes to the views bound just above.
        resetToDealStage()
    }

    private fun onActionClick(view: View) {
        onActionButtonClicked()
    }

    private fun onNextClick(view: View) {
        onNextButtonClicked()
    }

    private fun onActionButtonClicked() {
        when (stage) {
            // Here the action button reads Back; the existing adapter is reused, so the earlier
            // selection survives.
            Stage.PIN_VALIDATION -> resetToDealStage()
            Stage.FINISH -> resumeAndDismiss(false, isSuccess)
            else -> Unit
        }
    }

    private fun onNextButtonClicked() {
        when (stage) {
            Stage.DEAL_SELECTION -> showPinStage()
            Stage.PIN_VALIDATION -> submitPin()
            Stage.FINISH -> resumeAndDismiss(true, isSuccess)
            else -> Unit
        }
    }

    private fun submitPin() {
        // Ignores the tap unless exactly four digits are entered and a deal is checked, leaving
        // the stage at PIN_VALIDATION.
        val pin = pinView?.pin?.takeIf { it.length == 4 } ?: return
        val deal = dealsAdapter?.getCheckedDeal() ?: return
        // Blocks dismissal while the request runs; showFailure and showSuccess make the dialog
        // cancelable again.
        setCancelable(false)

        progressbar?.show()
        subtitle?.text = translator.translate("sg.ui.vod.renting.progress")
        recyclerView?.visibility = View.GONE
        actionButton?.visibility = View.INVISIBLE
        nextButton?.visibility = View.INVISIBLE
        pinView?.hide()

        // The stage stays PIN_VALIDATION, but both buttons are hidden, so nothing can be tapped
        // until the caller responds.
        callback.onSubmit(this, rentModel, deal, pin, voucher)
    }

    private fun showButtonText(button: MaterialButton, textToShow: String) {
        button.run {
            text = textToShow
            visibility = View.VISIBLE
        }
    }

    private fun setButtonVisible(button: MaterialButton, show: Boolean) {
        // On tablets a hidden button keeps its space in the layout
        button.run {
            // Elsewhere GONE is used, so a hidden button takes no room.
            visibility = if (with(DateLabelFormatter) { button.context.isTablet() })
                if (show) View.VISIBLE else View.INVISIBLE
            else
                if (show) View.VISIBLE else View.GONE
        }
    }

    private fun resetToDealStage() {
        if (dealsAdapter == null) {
            setupDealsList()
        }
        recyclerView?.visibility = View.VISIBLE
        // Fills the message with the activation window in days and the rental length in hours from
        // the model.
        subtitle?.text = translator.translate(
            "sg.ui.message.rent.durations",
            rentModel.activationPeriodInDays,
            rentModel.rentalPeriodInHours
        )
        nextButton?.text = translator.translate("sg.ui.action.next")
        // The action button has no role while picking a deal, so it is hidden.
        actionButton?.let { setButtonVisible(it, false) }
        pinView?.hide()
        stage = Stage.DEAL_SELECTION
    }

    private fun showPinStage() {
        // Falls back to a price of 0 when no deal is checked; submitPin then refuses to proceed.
        val price = dealsAdapter?.getCheckedDeal()?.run { price } ?: 0
        val labelPrice = UViewVod.getPriceString(context, price, appName, translator)

        recyclerView?.visibility = View.GONE
        subtitle?.text = translator.translate("sg.ui.transaction.pin")
        nextButton?.text = translator.translate("sg.ui.action.rent.for", labelPrice)
        actionButton?.let { showButtonText(it, translator.translateFormatted("sg.ui.action.back")) }
        pinView?.run {
            visibility = View.VISIBLE
            requestFocus()
            // Opens the soft keyboard on the focused PIN view so digits can be typed at once.
            context.showKeyboard(this)
        }

        stage = Stage.PIN_VALIDATION
    }

    /**
     * After a failed request, the next button becomes OK, and tapping it resumes with
     * EmptyDealCallback.
     */
    fun showFailure(translatedLabel: String) {
        setCancelable(true)
        progressbar?.hide()
        isSuccess = false
        subtitle?.text = translatedLabel
        nextButton?.run {
            visibility = View.VISIBLE
            text = translator.translate("sg.ui.action.ok")
        }
        actionButton?.let { setButtonVisible(it, false) }
        stage = Stage.FINISH
    }

    /**
     * Suspends while translateAsync resolves the server label and its parameters; it updates
     * views, so it has to run on the UI thread.
     */
    suspend fun showSuccess(response: RentResponse) {
        setCancelable(true)
        progressbar?.hide()
        isSuccess = true
        subtitle?.text = translator.translateAsync(response.label.orEmpty(), response.labelParams.orEmpty())
        nextButton?.let { showButtonText(it, translator.translateFormatted("sg.ui.action.watch")) }
        actionButton?.let { showButtonText(it, translator.translateFormatted("sg.ui.action.watch.later")) }
        stage = Stage.FINISH
    }

    /**
     * Flow runs DEAL_SELECTION to PIN_VALIDATION (Back returns) to FINISH, where either visible
     * button ends the dialog.
     */
    private enum class Stage {
        DEAL_SELECTION,
        PIN_VALIDATION,
        FINISH
    }
}
