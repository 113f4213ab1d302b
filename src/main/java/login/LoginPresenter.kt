/*
 * Login actions that a login screen sends to its presenter.
 */
package login

interface LoginPresenter {
    fun login(login: String?, password: String?)
    fun pairWithCode(pairingCode: String)
    fun onDestroy()
}
