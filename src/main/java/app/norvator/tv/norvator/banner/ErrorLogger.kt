/*
 * Writes each received throwable to the Android debug log under the BANNERTEST tag.
 */
package app.norvator.tv.norvator.banner

import android.util.Log
import io.reactivex.functions.Consumer

internal object ErrorLogger : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        Log.d("BANNERTEST", "throwable: $throwable")
    }
}
