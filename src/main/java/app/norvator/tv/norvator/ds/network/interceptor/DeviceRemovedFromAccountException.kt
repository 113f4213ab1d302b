package app.norvator.tv.norvator.ds.network.interceptor

import java.io.IOException

/** Thrown when the TV API answers that this device was removed from the account. */
class DeviceRemovedFromAccountException : IOException("Box removed from user")
