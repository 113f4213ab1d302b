// Stand-in for the app store's billing (Google Play Billing), which can't run here: a purchase of
// a plan answers with the store's order for it, unpaid, as the store answers a purchase that was
// not paid. The operator's receipt check refuses such an order. Only a test's own code may set
// paid, after which the orders are paid.
package billing

import org.json.JSONObject
import java.util.UUID

object AppStore {

    /** Whether the store's orders are paid: false, unless a test sets it. */
    @Volatile
    var paid = false

    class Order(val orderId: String, val purchase: String, val purchaseToken: String)

    /** The store's order for the product (a plan's product id). */
    fun purchase(productId: String): Order {
        val orderId = "ORDER-" + UUID.randomUUID()
        val token = UUID.randomUUID().toString()
        val purchase = JSONObject()
            .put("orderId", orderId)
            .put("productId", productId)
            .put("purchaseToken", token)
            .put("purchaseState", if (paid) "PURCHASED" else "PENDING")
        return Order(orderId, purchase.toString(), token)
    }
}
