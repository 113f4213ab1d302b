package app.rx

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.subjects.PublishSubject

/** Hands each value to the observers subscribed at that moment; nothing is replayed. */
class ReloginSubject<T> private constructor(private val subject: PublishSubject<T>) :
    Observable<T>(), Observer<T> by subject {

    override fun subscribeActual(observer: Observer<in T>) = subject.subscribe(observer)

    companion object {
        @JvmStatic
        fun <T> create(): ReloginSubject<T> = ReloginSubject(PublishSubject.create())
    }
}
