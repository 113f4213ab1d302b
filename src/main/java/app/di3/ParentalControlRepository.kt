/*
 * Sends parental PIN verification and PIN changes to the TV API, each wrapped in
 * NetworkResultMapper.safeApiCall. It also decides, from a stored timestamp, whether the last
 * recorded time lies within the past three minutes. This class does not write that timestamp.
 */
package app.di3

import app.base2.NetworkResultMapper
import app.di.prefs.RestApiFactory
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.parentalControl.NorvaRenType
import app.norvator.tv.norvator.model.parentalControl.PinChange
import app.norvator.tv.norvator.model.parentalControl.PinVerification
import app.norvator.tv.norvator.model.tvapi.Result
import java.util.concurrent.TimeUnit

class ParentalControlRepository(
    private val webRequest: RestApiFactory,
    private val sharedPrefs: UserPreferences
) : ParentalControl {

    companion object {
        private val GRACE_PERIOD_IN_MILLIS = TimeUnit.MINUTES.toMillis(3)
    }

    override suspend fun verifyPin(pin: String): Result<Any> = NetworkResultMapper.safeApiCall {
        webRequest.tvApiRestApi.verifyPin(NorvaRenType.PARENTAL, PinVerification(pin))
    }

    override suspend fun changePin(oldPin: String, newPin: String): Result<Any> = NetworkResultMapper.safeApiCall {
        webRequest.tvApiRestApi.changePin(NorvaRenType.PARENTAL, PinChange(oldPin, newPin))
    }

    override fun isWithinGracePeriod(): Boolean {
        // The comparison is strict. With the clock at 1,000,000 ms, the threshold is 820,000. A
        // stored 900,000 gives true; exactly 820,000 gives false.
        return sharedPrefs.getLastNorvaRenTime() > System.currentTimeMillis() - GRACE_PERIOD_IN_MILLIS
    }
}
