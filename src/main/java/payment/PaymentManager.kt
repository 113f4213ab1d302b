/*
 * Runs an in-app purchase and turns each receipt into a state that observers can read. A subclass
 * supplies the store hooks `prepare`, `activatePlan` and `loginWithReceipt`, plus `receiptFlow`.
 * The init block collects that flow in the given scope. Each receipt is checked by the receipt
 * verifier, used for an SSO login, and emitted as a PaymentState. Null is emitted right after that
 * result. `startPurchase` emits Reset before starting the plan, so observers drop the earlier
 * result.
 */
package payment

import android.app.Activity
import android.content.Context
import android.util.Log

import app.norvator.tv.norvator.model.packages.ServicePlan
import app.norvator.tv.norvator.model.payment.ReceiptData
import app.norvator.tv.norvator.model.payment.ssoTokenStrategy
import app.norvator.tv.norvator.model.tvapi.data

import app.auth.SsoLoginController
import app.ui.ReceiptVerifier

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

abstract class PaymentManager(
    private val scope: CoroutineScope,
    private val receiptManager: ReceiptVerifier,
    private val sessionInvalidator: SsoLoginController,
    private val _purchaseResponse: MutableSharedFlow<PaymentState?>
) {
    /**
     * Read-only view of the same flow, which carries Reset, result states and the null that
     * follows each result.
     */
    val purchaseResponse: Flow<PaymentState?> = _purchaseResponse

    init {
        // Collection lasts as long as `scope`, and each pair holds a receipt and an optional error
        // message.
        scope.launch {
            receiptFlow.collect {
                handleReceipt(it.first, it.second)
            }
        }
    }

    sealed class PaymentState(val message: String?) {
        class Message(message: String?) : PaymentState(message)
        class Reset : PaymentState(null)
        class Error(message: String?, val statusCode: String? = null) : PaymentState(message)
    }

    abstract val receiptFlow: Flow<Pair<ReceiptData, String?>>

    abstract suspend fun prepare(context: Context)

    suspend fun initialize(context: Context) {
        prepare(context)
    }

    abstract suspend fun activatePlan(activity: WeakReference<Activity>, servicePlan: ServicePlan)

    suspend fun startPurchase(activity: WeakReference<Activity>, servicePlan: ServicePlan) {
        resetPurchaseResponse()
        activatePlan(activity, servicePlan)
    }

    private suspend fun handleReceipt(receiptData: ReceiptData?, errorMessage: String?) {
        Log.e("PaymentManager", "errorMessage: $errorMessage")
        // If validation returns null because verification gave no data, the result becomes an
        // Error carrying `errorMessage`, which may itself be null.
        val resource = receiptData?.validateReceipt() ?: PaymentState.Error(errorMessage)

        _purchaseResponse.emit(resource)
        // Nullify the current state once the result has been emitted
        _purchaseResponse.emit(null)
    }

    abstract suspend fun loginWithReceipt(receiptData: ReceiptData)

    // Returns null when the verification yields no purchase data
    protected suspend fun ReceiptData.validateReceipt(): PaymentState? {
        val response = receiptManager.verifyReceipt(this).data ?: return null
        val ssoTokenStrategy = response.ssoTokenStrategy
        // The SSO login runs only when the verification response names a token strategy, and a
        // null strategy or a null login result both lead to Error.
        val ssoResponse = ssoTokenStrategy?.let { strategy ->
            sessionInvalidator.login(strategy)
        }
        return if (ssoResponse != null) {
            // The receipt login runs only after the SSO login returned a result, and it finishes
            // before the Message is returned.
            loginWithReceipt(this)

            PaymentState.Message(response.label)
        } else {
            // Without a label, the Error carries this fallback key together with the response's
            // status code.
            PaymentState.Error(response.label ?: "sg.ui.error.something.wrong", response.statusCode)
        }
    }

    protected suspend fun resetPurchaseResponse() {
        _purchaseResponse.emit(PaymentState.Reset())
    }

    /** The resumed activity, over which a purchase shows its screens; null while none is resumed. */
    protected var currentActivity: WeakReference<Activity>? = null
        private set

    fun setActivity(activity: Activity?) {
        // The WeakReference lets the activity be garbage-collected, and passing null clears it.
        currentActivity = activity?.let { WeakReference(it) }
    }
}
