/*
 * Backs the packages screen: it turns a PackagesModel into a replayed stream of tagged service
 * plans, hands payment setup and purchases to PaymentManager inside viewModelScope, and answers
 * consent questions from user preferences. Terms and privacy each use one preference key, "iapTnc"
 * and "privacy", for both the acceptance check and the text lookup.
 */
package app.packages.ui2

import android.app.Activity
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ConsentManager
import app.auth.xml.firstValue
import app.auth.xml.tagCurrentServicePlans
import app.di3.Translator
import app.ds.timelabel.AssetLabelsProvider
import payment.PaymentManager
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.packages.PackagesModel
import app.norvator.tv.norvator.model.packages.ServicePlan
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PackagesViewModel(
    private val sharedPrefs: UserPreferences,
    private val assetLabelsProvider: AssetLabelsProvider,
    private val paymentManager: PaymentManager,
    private val provisionRepository: ConsentManager,
    val translator: Translator,
    val preferredLocale: StateFlow<Locale>,
) : ViewModel() {

    /**
     * replay = 1 lets a collector that subscribes after loadPlans still receive the latest list.
     */
    private val _plans = MutableSharedFlow<List<ServicePlan>>(replay = 1)
    val plans: Flow<List<ServicePlan>> = _plans


    fun launchPayment(context: Context) {
        viewModelScope.launch {
            paymentManager.initialize(context)
        }
    }

    suspend fun fetchProvision(): Provision? = provisionRepository.fetchProvision()

    fun observePaymentState(): Flow<PaymentManager.PaymentState?> =
        paymentManager.purchaseResponse

    fun getLanguageCode() = sharedPrefs.getLanguageCode()

    fun isPaymentEnabled() = sharedPrefs.isPaymentEnabled()

    /**
     * The coroutine belongs to viewModelScope, so it is cancelled when the ViewModel is cleared.
     */
    fun purchasePlan(weakActivity: WeakReference<Activity>, plan: ServicePlan) {
        viewModelScope.launch {
            paymentManager.startPurchase(weakActivity, plan)
        }
    }

    fun loadPlans(packageModel: PackagesModel) {
        viewModelScope.launch {
            // A package with no servicePlans emits nothing, so collectors keep whatever list they
            // last received.
            val servicePlans = packageModel.packageData.servicePlans ?: return@launch
            val assetLabels = assetLabelsProvider.assetLabelsRules.firstValue()
            // The asset label rules read just above decide how tagCurrentServicePlans tags the
            // plans before they are emitted.
            val sorted = servicePlans.tagCurrentServicePlans(
                assetLabels,
            )
            _plans.emit(sorted)
        }
    }

    /**
     * Only the presence of the key counts as acceptance; its stored value is not read.
     */
    fun hasAcceptedPrivacy(): Boolean {
        return sharedPrefs.containsKey2("privacy")
    }

    fun hasAcceptedTerms(): Boolean {
        return sharedPrefs.containsKey2("iapTnc")
    }

    suspend fun fetchPrivacyText(): String = sharedPrefs.getTranslated(translator, "privacy")

    suspend fun fetchTermsText(): String = sharedPrefs.getTranslated(translator, "iapTnc")

}
