package app.lifecycle

import app.di3.AppComponent
import io.reactivex.Maybe

/**
 * Base class that lets subclasses end their observables with takeUntil() once [onEnd] emits.
 */
abstract class UntilEndPresenter(
    protected val dp: AppComponent,
    private val onEnd: Maybe<Boolean>
) {
    /**
     * Every stream passed here shares the one onEnd given at construction.
     */
    fun <T> takeUntilEnd(observable: Maybe<T>): Maybe<T> {
        return observable.takeUntil(onEnd)
    }
}
