/*
 * Prints each received throwable's stack trace to standard error.
 */
package app.norvator.tv.norvator.banner

import io.reactivex.functions.Consumer

internal object ErrorPrinter : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {

        throwable.printStackTrace()
    }
}
