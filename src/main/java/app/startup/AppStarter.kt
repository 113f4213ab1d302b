/*
 * Static entry point that takes the Application; its body is empty.
 */
package app.startup

import android.app.Application

class AppStarter {
    companion object {
        fun initialize(application: Application) {
        }
    }
}
