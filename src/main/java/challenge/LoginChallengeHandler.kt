package challenge

import app.norvator.tv.norvator.model.login.PairHash
import app.prefs2.UserPreferences
import app.util2.Mapper2

/** Stores a successful IDX pairing; a failed one goes to errorHandler first, then to onLoginFailed. */
class LoginChallengeHandler(
    private val sharedPrefs: UserPreferences,
    private val actions: LoginActions,
    private val errorHandler: Mapper2<PairHash, Boolean>
) {
    fun handle(pairHash: PairHash, mode: Int) {
        actions.setInProgress(false)
        when {
            pairHash.error.isNullOrEmpty() -> {
                sharedPrefs.savePairing(pairHash, mode)
                actions.onLoginSucceeded()
            }
            !errorHandler.map(pairHash) -> actions.onLoginFailed()
        }
    }
}
