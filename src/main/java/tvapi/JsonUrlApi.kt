/*
 * Retrofit service that fetches a raw JSON object from a caller-supplied URL.
 */
package tvapi

import retrofit2.http.GET
import retrofit2.http.Url

import com.google.gson.JsonObject

interface JsonUrlApi {

    @GET
    suspend fun getJson(@Url url: String): JsonObject
}
