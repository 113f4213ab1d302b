/*
 * Retrofit service for the login and pairing endpoints: challenge requests, SSO token lookup,
 * login, index fetch and MSISDN token. Most calls are suspend functions. requestPairing and
 * getMsisdnToken instead return RxJava Single values that the caller must subscribe to. Every call
 * sends Cache-Control: no-cache.
 */
package tvapi

import app.norvator.tv.norvator.model.MsisdnToken
import app.norvator.tv.norvator.model.login.PairHash
import app.norvator.tv.norvator.model.login.SSOToken

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

import io.reactivex.Single

import okhttp3.RequestBody

interface LoginApi {

    /**
     * Uses the same challenge.aspx endpoint as requestPairing, which differs only in returning a
     * Single instead of suspending.
     */
    @POST("challenge.aspx")
    @Headers("Cache-Control: no-cache")
    suspend fun requestPairHash(@Body body: String, @QueryMap params: Map<String, String>): PairHash

    @GET("capi.aspx?z=ssotoken")
    @Headers("Cache-Control: no-cache")
    suspend fun getSsoToken(@Query("u") deviceSerial: String, @Query("a") appName: String): SSOToken

    @POST("login.aspx")
    @Headers("Cache-Control: no-cache")
    suspend fun login(@Body body: RequestBody): String

    /**
     * Both arguments are required and go out as the zs and a query parameters. The reply is
     * returned as a plain String.
     */
    @GET("idx.aspx")
    @Headers("Cache-Control: no-cache")
    suspend fun getIndex(@Query("zs") id: String, @Query("a") appName: String): String

    @POST("challenge.aspx")
    @Headers("Cache-Control: no-cache")
    fun requestPairing(@Body body: String, @QueryMap params: Map<String, String>): Single<PairHash>

    @GET("msisdnauth/")
    @Headers("Cache-Control: no-cache")
    fun getMsisdnToken(): Single<MsisdnToken>
}
