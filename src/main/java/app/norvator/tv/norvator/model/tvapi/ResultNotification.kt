@file:JvmName("ResultNotification")

package app.norvator.tv.norvator.model.tvapi

/**
 * The label of a NorvatorErrorResult, null for any other result.
 */
val <T> Result<T>.notificationLabel: String?
    get() = (this as? NorvatorErrorResult<T>)?.error?.label
