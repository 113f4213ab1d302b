package app.norvator.tv.norvator.model.tvapi

/**
 * The data of a SuccessResult, null for any error.
 */
fun <T> Result<T>.getData(): T? = (this as? SuccessResult<T>)?.data

/**
 * The label of a NorvatorErrorResult, null for any other result.
 */
fun <T> Result<T>.getNotificationLabel(): String? = (this as? NorvatorErrorResult<T>)?.error?.label
