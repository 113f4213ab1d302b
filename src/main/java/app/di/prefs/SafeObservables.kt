package app.di.prefs

import app.mainthread.MainThread2
import kotlin.jvm.JvmStatic
import reactive.ActivityMaybe
import scheduling.BackgroundSchedulers

public object SafeObservables {

    // Errors are printed and turned into an empty stream
    @JvmStatic
    public fun <T> subscribeSafely(observable: ActivityMaybe<T>): ActivityMaybe<T> = observable.subscribeOn(BackgroundSchedulers.io())
        .observeOn(MainThread2.getMainThread())
        .onErrorResumeNext { throwable: Throwable ->
            throwable.printStackTrace()
            // On error, subscribers get an empty completion, so failure and "no value" look the
            // same to them.
            ActivityMaybe.empty()
        }
}
