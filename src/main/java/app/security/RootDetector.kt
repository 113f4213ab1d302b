/*
 * isRooted returns true when any of three checks holds, tried in this order and stopping at the
 * first hit: build tags containing test-keys, a file at one of the su paths, or an installed
 * package from the list.
 */
package app.security

import android.content.Context
import android.os.Build
import java.io.File

/** Tells whether the device is rooted: a su binary on a system path, or a test-keys build. */
class RootDetector(private val context: Context) {

    fun isRooted(): Boolean = isTestBuild() || hasSuBinary() || hasRootManager()

    private fun isTestBuild(): Boolean = Build.TAGS?.contains("test-keys") == true

    private fun hasSuBinary(): Boolean = SU_PATHS.any { File(it).exists() }

    /**
     * getPackageInfo returning means the package is installed; any exception counts as absent.
     */
    private fun hasRootManager(): Boolean = ROOT_PACKAGES.any {
        try {
            context.packageManager.getPackageInfo(it, 0)
            true
        } catch (e: Exception) {
            false
        }
    }

    private companion object {
        val SU_PATHS = listOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su"
        )
        val ROOT_PACKAGES = listOf("com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su")
    }
}
