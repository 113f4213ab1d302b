// Stand-in for Niddler's OkHttp interceptor (see com/icapps/niddler/core/AndroidNiddler.kt): it
// passes every request on unchanged.
package com.icapps.niddler.interceptor.okhttp

import com.icapps.niddler.core.AndroidNiddler
import okhttp3.Interceptor
import okhttp3.Response

class NiddlerOkHttpInterceptor(private val niddler: AndroidNiddler, private val name: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
