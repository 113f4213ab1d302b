package app.tvapi

import app.norvator.tv.norvator.model.login.PairHash
import app.norvator.tv.norvator.model.login.SSOToken
import app.norvator.tv.norvator.model.sms.SmsChallengeData
import dc.k_2

interface LoginApi {

    fun loginWithPassword(password: String, login: String, isTablet: Boolean): k_2<PairHash>

    fun loginWithOauthCode(oauthcode: String, isTablet: Boolean): k_2<PairHash>

    fun loginWithMsisdnToken(msisdnToken: String, isTablet: Boolean): k_2<PairHash>

    suspend fun fetchSsoToken(): SSOToken

    fun loginAutoDetect(isTablet: Boolean): k_2<PairHash>

    fun loginWithBoxCode(boxCode: String, isTablet: Boolean): k_2<PairHash>

    fun loginWithSmsChallenge(smsChallengeData: SmsChallengeData, isTablet: Boolean): k_2<PairHash>
}
