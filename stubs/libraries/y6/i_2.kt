// Stand-in for the Zenvoto SDK's config and its builder (see v6/c_2.kt).
package y6

import android.app.Application

class i_2(val application: Application?, val applicationCode: String?, val verboseLogging: Boolean) {

    class a_2 {
        private var application: Application? = null
        private var applicationCode: String? = null
        private var verboseLogging = false

        fun a(application: Application) = apply { this.application = application }

        fun b(applicationCode: String) = apply { this.applicationCode = applicationCode }

        /** Turns on verbose logging. */
        fun e() = apply { verboseLogging = true }

        fun c() = i_2(application, applicationCode, verboseLogging)
    }
}
