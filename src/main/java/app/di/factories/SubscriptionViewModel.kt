/*
 * Supports a package subscription screen by gathering preference reads, provision fetching,
 * payment calls and the channel list behind one ViewModel. Payment state comes straight from the
 * payment manager's purchaseResponse flow. initPayment and purchasePlan each launch a coroutine in
 * viewModelScope, so that work is cancelled when the ViewModel is cleared. loadOfferChannels
 * filters the bouquet down to the package's offers and emits the result into a shared flow that
 * replays its latest value.
 */
package app.di.factories

import android.app.Activity
import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.controllers.BouquetNotifier
import app.prefs2.UserPreferences
import api.ConsentManager
import payment.PaymentManager

import app.norvator.tv.norvator.model.packages.PackagesModel
import app.norvator.tv.norvator.model.packages.ServicePlan
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.provision.Provision

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

import java.lang.ref.WeakReference

class SubscriptionViewModel(
    private val bouquetController: BouquetNotifier,
    private val sharedPrefs: UserPreferences,
    private val paymentManager: PaymentManager,
    private val provisionRepository: ConsentManager
) : ViewModel() {
    /**
     * With replay = 1, a collector that subscribes after a load still gets the most recent list,
     * but nothing is delivered before the first emit.
     */
    private val _channels = MutableSharedFlow<List<ShortChannel>>(replay = 1)
    val channels: Flow<List<ShortChannel>> = _channels

    val languageCode get() = sharedPrefs.getLanguageCode()
    suspend fun fetchProvision(): Provision? = provisionRepository.fetchProvision()
    fun observePaymentState(): Flow<PaymentManager.PaymentState?> {
        return paymentManager.purchaseResponse
    }

    fun initPayment(context: Context) {
        viewModelScope.launch {
            paymentManager.initialize(context)
        }
    }

    /**
     * Each call starts its own coroutine, so overlapping calls emit in the order they finish.
     */
    fun loadOfferChannels(packageModel: PackagesModel) {
        val details = packageModel.tvapiProduct

        viewModelScope.launch {
            // The package's tvapiProduct may be null, in which case null offers are passed to
            // isInOffers for every channel.
            bouquetController.getOrLoadBouquet().filter { it.isInOffers(details?.offers) }
                .map { it.channelAsset }
                .let { _channels.emit(it) }
        }
    }

    fun isPurchaseAvailable() = sharedPrefs.isPurchaseEnabled

    /**
     * The Activity is held only weakly, so a pending purchase coroutine does not keep a destroyed
     * Activity alive.
     */
    fun purchasePlan(activity: WeakReference<Activity>, plan: ServicePlan) {
        viewModelScope.launch {
            paymentManager.startPurchase(activity, plan)
        }
    }
}
