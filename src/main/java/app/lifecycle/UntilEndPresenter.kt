package app.lifecycle

import app.di3.AppComponent
import dc.k_2

/**
 * Base class that lets subclasses end their observables with takeUntil() once [onEnd] emits.
 */
abstract class UntilEndPresenter(
    protected val dp: AppComponent,
    private val onEnd: k_2<Boolean>
) {
    /**
     * Every stream passed here shares the one onEnd given at construction.
     */
    fun <T> takeUntilEnd(observable: k_2<T>): k_2<T> {
        return observable.A(onEnd)
    }
}
