package permission

import android.content.Context
import androidx.core.content.ContextCompat

// Checks whether a permission has been granted, using ContextCompat.checkSelfPermission.
open class PermissionChecker(private val context: Context) {
    /**
     * Returns the int result, not a Boolean. Compare it with PackageManager.PERMISSION_GRANTED.
     */
    open fun checkPermission(permission: String) = ContextCompat.checkSelfPermission(context, permission)

    /** Whether the app may write to shared storage (downloads, consent prompt of new members). */
    fun hasStoragePermission() =
        checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED
}
