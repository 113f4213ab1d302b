/*
 * Tests offer membership in a product's bitmask: offer 3 checks the bit with value 8.
 */
package app.norvator.tv.norvator.ds.models

import app.norvator.tv.norvator.model.Product

object UProduct {

    @JvmStatic
    fun containsOffer(product: Product, offer: Long): Boolean {
        return product.offers.and(1L.shl(offer.toInt())) != 0L
    }
}
