/*
 * Declares the pairing logins (password, OAuth code, MSISDN token, auto-detection, box code and
 * SMS challenge), each taking a tablet flag and yielding a PairHash as an RxJava Maybe, plus a
 * suspending SSO token fetch.
 */
package app.tvapi

import app.norvator.tv.norvator.model.login.PairHash
import app.norvator.tv.norvator.model.login.SSOToken
import app.norvator.tv.norvator.model.sms.SmsChallengeData
import io.reactivex.Maybe

interface LoginApi {

    fun loginWithPassword(password: String, login: String, isTablet: Boolean): Maybe<PairHash>

    fun loginWithOauthCode(oauthcode: String, isTablet: Boolean): Maybe<PairHash>

    fun loginWithMsisdnToken(msisdnToken: String, isTablet: Boolean): Maybe<PairHash>

    suspend fun fetchSsoToken(): SSOToken

    fun loginAutoDetect(isTablet: Boolean): Maybe<PairHash>

    fun loginWithBoxCode(boxCode: String, isTablet: Boolean): Maybe<PairHash>

    fun loginWithSmsChallenge(smsChallengeData: SmsChallengeData, isTablet: Boolean): Maybe<PairHash>
}
