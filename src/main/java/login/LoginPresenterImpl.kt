/*
 * Runs password and pairing-code logins through paringTransaction and passes each answer to a
 * LoginChallengeHandler created once in init. Both paths show the spinner, turn an empty answer
 * into an error, and pass the stream through takeUntilEnd. On any error they print it and call
 * view.onLoginFailed. Subscriptions are kept in compositeDisposable, which onDestroy clears.
 */
package login

import app.norvator.tv.norvator.model.login.PairHash
import challenge.LoginChallengeHandler
import auth.LoginView
import io.reactivex.Maybe
import app.di3.AppComponent
import io.reactivex.disposables.CompositeDisposable
import app.tvapi.LoginApi
import app.prefs2.UserPreferences
import app.lifecycle.UntilEndPresenter
import app.util2.Mapper2
import app.ui.isTablet

class LoginPresenterImpl(dp: AppComponent,
                         private val paringTransaction: LoginApi,
                         private val sharedPrefs: UserPreferences,
                         private val view: LoginView,
                         destroyEvent: Maybe<Boolean>) : UntilEndPresenter(dp, destroyEvent), LoginPresenter {
    private val compositeDisposable = CompositeDisposable()
    private lateinit var baseLoginChallengeHandler: LoginChallengeHandler

    init {
        setupChallengeHandler()
    }

    override fun login(login: String?, password: String?) {
        // A null or empty login or password sends no request; the view just switches back from the
        // spinner to the content.
        if (!login.isNullOrEmpty() && !password.isNullOrEmpty()) {
            view.showSpinner(true)
            compositeDisposable.add(paringTransaction.loginWithPassword(password, login, view.context().resources.displayMetrics.isTablet())
                    // A request that fails comes back empty, and fails here
                    .switchIfEmpty(Maybe.error(NoSuchElementException("No answer to the log-in request")))
                    .compose { takeUntilEnd(it) }
                    .subscribe({
                        baseLoginChallengeHandler.handle(it, 0)
                    }, {
                        it.printStackTrace()
                        view.onLoginFailed()
                    }))
        } else {
            view.showContent()
        }
    }

    override fun pairWithCode(pairingCode: String) {
        view.showSpinner(true)
        compositeDisposable.add(paringTransaction.loginWithBoxCode(pairingCode, view.context().resources.displayMetrics.isTablet())
                // A request that fails comes back empty, and fails here
                .switchIfEmpty(Maybe.error(NoSuchElementException("No answer to the log-in request")))
                .compose { takeUntilEnd(it) }
                .subscribe({
                    baseLoginChallengeHandler.handle(it, 0)
                }, {
                    it.printStackTrace()
                    view.onLoginFailed()
                }))
    }

    override fun onDestroy() {
        // clear disposes the current subscriptions but leaves the container usable, so later login
        // calls can still add to it.
        compositeDisposable.clear()
    }

    private fun setupChallengeHandler() {
        baseLoginChallengeHandler = LoginChallengeHandler(
                sharedPrefs, view,
                object : Mapper2<PairHash, Boolean> {
                    override fun map(obj: PairHash): Boolean {
                        return when {
                            // Maps "badcode" and "baduser" errors to true after restoring the
                            // content, and every other PairHash to false; for example, a PairHash
                            // with no error yields false.
                            obj.error == "badcode" || obj.error == "baduser" -> {
                                view.showContent()
                                true
                            }
                            else -> false
                        }
                    }
                }
        )
    }
}
