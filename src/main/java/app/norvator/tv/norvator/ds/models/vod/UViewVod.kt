package app.norvator.tv.norvator.ds.models.vod

import android.content.Context
import app.di3.TranslationService
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/** Texts shown for on-demand assets. */
object UViewVod {

    /** A deal's price, given in cents, as an amount in euro, e.g. 499 gives "€ 4,99" (in the device's number format). */
    @Suppress("UNUSED_PARAMETER")
    fun getPriceString(context: Context, price: Int, appName: String, translator: TranslationService): String =
        NumberFormat.getCurrencyInstance(Locale.getDefault()).apply {
            currency = Currency.getInstance("EUR")
        }.format(price / 100.0)
}
