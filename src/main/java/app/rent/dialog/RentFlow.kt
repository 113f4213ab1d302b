/*
 * Builds rent models for assets, shows the renting dialog and carries out a rental through the TV
 * API when the dialog calls back. buildRentModel and refreshRentModel read the user's entitlements
 * to set availability and decide whether the renting form appears. showRentDialog suspends until
 * the dialog resumes its continuation, or returns EmptyDealCallback at once when permission is off
 * or renting is disabled. The dialog's callback launches rent in the injected scope, which maps
 * each of the three API result kinds onto the dialog's success or failure view and reports typed
 * API errors.
 */
package app.rent.dialog

import android.content.Context
import app.actions.AnalyticsTracker
import app.config.FeatureConfig
import app.controllers.MsqEntitlementsRepository
import app.di3.PermissionChecker
import app.di3.TranslationService
import app.messagequeue.NotificationSocket
import app.prefs2.isEpisode
import app.norvator.tv.norvator.model.entitlements.UserEntitlements
import app.norvator.tv.norvator.model.entitlements.isRentable
import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.RentParameters
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.VodAsset
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.norvator.tv.norvator.model.vod.RentModel
import app.norvator.tv.norvator.model.vod.RentType
import app.tvapi.TvApi
import app.ui.AppComponentHolder
import app.ui.DataAccessImpl
import app.ui.dismissOnCancel
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class RentFlow(
    private val translator: TranslationService,
    private val permissionManager: PermissionChecker,
    private val transaction: TvApi,
    private val messageQueue: NotificationSocket,
    private val entitlementsController: MsqEntitlementsRepository,
    private val flavorConstants: FeatureConfig,
    private val scope: CoroutineScope,
    private val featureRenting: Boolean,
) {

    /**
     * Every dialog opened by this flow shares this callback. It calls onInactive on the
     * entitlements repository first, then launches the rental in scope, so the network call runs
     * outside the dialog's click handling.
     */
    private val callback = RentDialog.Callback { rentDialog, rentModel, deal, pinCode, voucherCode ->
        entitlementsController.onInactive()
        scope.launch {
            rent(
                rentDialog,
                rentModel,
                deal,
                pinCode,
                voucherCode,
            )
        }
    }

    private suspend fun rent(
        rentDialog: RentDialog,
        rentModel: RentModel,
        deal: AssetDeal,
        pinCode: String,
        voucherCode: String?,
    ) {
        getAnalytics().trackTitleViewed(rentModel.assetTitle)

        // A deal with no price is sent with an amount of 0.
        val rentParameters = RentParameters(
            pin = pinCode,
            amount = deal.price ?: 0,
            voucherCode = voucherCode
        )

        // A deal with no name is sent with a single space as its name.
        val result = transaction.rentMovie(
            movieId = rentModel.assetId,
            dealName = deal.name ?: " ",
            rentParams = rentParameters
        )

        when (result) {
            is SuccessResult -> rentDialog.showSuccess(result.data)
            is ErrorResult -> {
                // For a generic failure the stack trace is printed and the dialog gets a fixed
                // translated message, not the throwable's own text.
                result.throwable.printStackTrace()
                rentDialog.showFailure(
                    translator.translateFormatted("sg.ui.error.something.wrong")
                )
            }
            is NorvatorErrorResult -> {
                reportRentError(result)

                // The error's label is used as the translation key, and its raw message is used
                // when there is no label. If translation returns null, the raw message is shown
                // instead.
                rentDialog.showFailure(
                    translator.translateWithErrorCode(
                        translationKey = result.error.label ?: result.error.message,
                        errorCode = result.error.userCode,
                        formatArgs = result.error.labelParams.orEmpty()
                    ) ?: result.error.message
                )
            }
        }
    }

    /**
     * Each typed API error is reported twice: as a page error under "details_page" in analytics,
     * and to the message queue in API context. The queue title is the translated label, or null
     * when the error has no label.
     */
    private fun reportRentError(result: NorvatorErrorResult<*>) {
        getAnalytics().trackPageError(
            "details_page",
            result.error.userCode,
            result.error.message
        )

        messageQueue.sendError(
            code = result.error.userCode,
            message = result.error.message,
            title = result.error.label?.let { label -> translator.translate(label) },
            context = MessageQueryContext.API,
            errorLevel = result.error.errorLevel
        )
    }

    /**
     * The tracker is fetched from the global component holder on each call rather than injected.
     */
    private fun getAnalytics(): AnalyticsTracker {
        return AppComponentHolder.getApiComponent()
    }

    suspend fun getUserEntitlements(): UserEntitlements? {
        return entitlementsController.getEntitlements()
    }

    suspend fun buildRentModel(shortAsset: ShortAsset): RentModel {
        val userEntitlements = getUserEntitlements()
        val assetAvailability = userEntitlements?.getAssetAvailability(shortAsset.id)
        // When no entitlements are available, the asset counts as not entitled.
        val assetIsEntitledToPlay: Boolean = userEntitlements?.isEntitledToPlay(shortAsset) ?: false
        // The form is shown only when all four conditions hold: not already entitled, deals
        // rentable, renting feature on and permission enabled.
        val showRentingForm =
            !assetIsEntitledToPlay && shortAsset.deals.isRentable() && featureRenting && permissionManager.isEnabled()
        val vodAsset = shortAsset as? VodAsset
        val owner = vodAsset?.assetOwner
        val episode = shortAsset.isEpisode
        val rentingMode: RentType = RentType.SINGLE
        // Deals lacking a name or a price are dropped, and a null deal list stays null.
        val availableDeals = shortAsset.deals?.filter {
            it.name != null && it.price != null
        }
        val shortVodAsset = shortAsset as? ShortVod
        // Periods are in seconds and are truncated by TimeUnit. For example, an activationPeriod
        // of 172800 gives 2 days and a rentalPeriod of 90000 gives 25 hours. Assets that are not
        // ShortVod get 0 for both.
        val activationDays = shortVodAsset?.let {
            TimeUnit.SECONDS.toDays(it.activationPeriod.toLong())
        } ?: 0L
        val ruleHours = shortVodAsset?.let {
            TimeUnit.SECONDS.toHours(it.rentalPeriod.toLong())
        } ?: 0L

        val rentModel = RentModel(
            assetId = shortAsset.id,
            assetTitle = shortAsset.title,
            assetOwner = owner,
            episode = episode,
            mode = rentingMode,
            assetIsEntitledToPlay = assetIsEntitledToPlay,
            assetAvailability = assetAvailability,
            deals = availableDeals,
            showRentingForm = showRentingForm,
            activationDays = activationDays,
            ruleHours = ruleHours
        )

        return rentModel
    }

    /**
     * All fields except availability carry over. When entitlements are null, updateEntitlement
     * receives null.
     */
    suspend fun refreshRentModel(rentModel: RentModel): RentModel {
        val userEntitlements = getUserEntitlements()
        val assetAvailability = userEntitlements?.getAssetAvailability(rentModel.assetId)
        return rentModel.updateEntitlement(assetAvailability)
    }

    suspend fun showRentDialog(context: Context, rentModel: RentModel): RentResult {
        if (!permissionManager.isEnabled()) {
            return EmptyDealCallback
        }

        if (featureRenting) {
            // The dialog holds the continuation, so this call returns whatever result the dialog
            // resumes it with. dismissOnCancel is given the same continuation before the dialog is
            // shown.
            return suspendCancellableCoroutine { continuation ->
                val rentDialog = RentDialog(
                    rentModel,
                    context,
                    translator,
                    flavorConstants.appName,
                    callback,
                    continuation,
                )
                rentDialog.dismissOnCancel(continuation).show()
            }
        } else {
            // When renting is disabled, a separate dialog is shown if one is created, and the
            // function returns EmptyDealCallback without waiting for it.
            DataAccessImpl.createVodRentingDialog(context)?.show()
        }

        return EmptyDealCallback
    }
}
