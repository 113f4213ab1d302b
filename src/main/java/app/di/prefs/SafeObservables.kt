/*
 * Runs a Maybe's work on the IO scheduler and delivers its results on the Android main thread.
 */
package app.di.prefs

import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.jvm.JvmStatic
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers

public object SafeObservables {

    // Errors are printed and turned into an empty stream
    @JvmStatic
    public fun <T> subscribeSafely(observable: Maybe<T>): Maybe<T> = observable.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .onErrorResumeNext { throwable: Throwable ->
            throwable.printStackTrace()
            // Downstream then only completes, so callers cannot tell a failure apart from a Maybe
            // that had no value.
            Maybe.empty()
        }
}
