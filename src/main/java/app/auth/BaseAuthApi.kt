/*
 * Holds the OkHttp client and Gson instance that auth API subclasses share.
 */
package app.auth

import com.google.gson.Gson
import okhttp3.OkHttpClient

abstract class BaseAuthApi(
    protected val okHttpClient: OkHttpClient,
    protected val gson: Gson
) {

}
