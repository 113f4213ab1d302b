package permission

import android.content.Context
import androidx.core.content.ContextCompat

// Checks whether a permission has been granted, using ContextCompat.checkSelfPermission.
open class PermissionChecker(private val context: Context) {
    /**
     * Returns the int result, not a Boolean. Compare it with PackageManager.PERMISSION_GRANTED.
     */
    open fun checkPermission(permission: String) = ContextCompat.checkSelfPermission(context, permission)
}
