package app.cast

import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.CastDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The cast device carried in the route's extras, if any. */
fun MediaRouter.RouteInfo.toCastDevice(): CastDevice? = CastDevice.getFromBundle(extras)

/** Host address of the route's cast device, used to tell devices apart. */
fun getDeviceIpAddress(route: MediaRouter.RouteInfo): String? = route.toCastDevice()?.inetAddress?.hostAddress

/** True once the route's device answers within [timeout] ms, trying up to [attempts] times. */
suspend fun pingDevice(route: MediaRouter.RouteInfo, attempts: Int, timeout: Int): Boolean = withContext(Dispatchers.IO) {
    val address = route.toCastDevice()?.inetAddress ?: return@withContext false
    (1..attempts).any { runCatching { address.isReachable(timeout) }.getOrDefault(false) }
}
