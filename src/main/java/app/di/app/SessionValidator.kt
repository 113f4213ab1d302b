package app.di.app

import app.ui.addBearerAuth
import wd.a0_2
import wd.c0_2
import wd.v_2

class SessionValidator(
    private val okHttpClient: a0_2,
    tvapiBaseUrl: String
) {
    private val url = v_2.a.d(tvapiBaseUrl).k()
        .b("session").d()

    fun isTokenValid(token:String?):Boolean{
        // Null or blank tokens return false without sending a request.
        if(token.isNullOrBlank()) return false
        val request = c0_2.a_2().m(url).e().addBearerAuth(token).b()
        return try {
            // Only "true", in any letter case, passes; a null result or any exception gives false.
            okHttpClient.a(request).execute().c()?.l().toBoolean()
        }catch (e:Exception){
            e.printStackTrace()
            false
        }
    }
}
