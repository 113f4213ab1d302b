/*
 * A PaymentManager subclass whose only working step is activatePlan. It buys the plan's product
 * through AppStore, then emits the order's id, purchase data and token, paired with an error
 * translation key, on receiptFlow for collectors to handle. prepare and loginWithReceipt have
 * empty bodies, so calling them does nothing here.
 */
package app.di

import android.app.Activity
import android.content.Context
import app.auth.SsoLoginController
import app.packages.ui.PackagesFetcher
import app.norvator.tv.norvator.model.packages.ServicePlan
import app.norvator.tv.norvator.model.payment.ReceiptData
import app.ui.ReceiptVerifier
import billing.AppStore
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.MutableSharedFlow
import payment.PaymentManager
import scope.ApplicationScope

class PurchaseViewModel(
  scope: ApplicationScope,
  receiptManager: ReceiptVerifier,
  sessionInvalidator: SsoLoginController,
  event: MutableSharedFlow<PaymentManager.PaymentState?>,
  packagesManager: PackagesFetcher,
) : PaymentManager(scope, receiptManager, sessionInvalidator, event) {

  /**
   * Created with no replay and no buffer. emit suspends until every current collector has taken
   * the pair, and a pair emitted while nobody collects is dropped.
   */
  override val receiptFlow: MutableSharedFlow<Pair<ReceiptData, String>> = MutableSharedFlow()

  override suspend fun prepare(context: Context) {}

  /**
   * A null productID reaches AppStore.purchase as an empty string instead of throwing.
   */
  override suspend fun activatePlan(activity: WeakReference<Activity>, plan: ServicePlan) {
    // The store's order for the plan goes to the operator's receipt check.
    val order = AppStore.purchase(plan.productID.orEmpty())
    receiptFlow.emit(ReceiptData(order.orderId, order.purchase, order.purchaseToken) to "sg.ui.error.something.wrong")
  }

  override suspend fun loginWithReceipt(receiptData: ReceiptData) {}

}
