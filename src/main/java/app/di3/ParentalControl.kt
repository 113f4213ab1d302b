/*
 * Declares parental PIN checks and changes as suspend calls, plus a synchronous grace-period
 * check.
 */
package app.di3

import app.norvator.tv.norvator.model.tvapi.Result

interface ParentalControl {

    suspend fun verifyPin(pin: String): Result<Any>

    suspend fun changePin(oldPin: String, newPin: String): Result<Any>

    fun isWithinGracePeriod(): Boolean
}
