// Stand-in for the Niddler network inspector (com.icapps.niddler), which the registry does not
// serve: a plain stand-in with the members that the app calls. It opens no debug server and
// keeps no traffic.
package com.icapps.niddler.core

import android.app.Application

class AndroidNiddler private constructor(val port: Int, val cacheSize: Long, val info: NiddlerServerInfo?) {
    class NiddlerServerInfo(val name: String)

    class Builder {
        private var port = 0
        private var cacheSize = 0L
        private var info: NiddlerServerInfo? = null

        fun setPort(port: Int) = apply { this.port = port }

        fun setCacheSize(cacheSize: Long) = apply { this.cacheSize = cacheSize }

        fun setNiddlerInformation(info: NiddlerServerInfo) = apply { this.info = info }

        fun build() = AndroidNiddler(port, cacheSize, info)
    }

    fun attachToApplication(application: Application) {}

    companion object {
        @JvmStatic
        fun fromApplication(application: Application) = NiddlerServerInfo(application.packageName)
    }
}
