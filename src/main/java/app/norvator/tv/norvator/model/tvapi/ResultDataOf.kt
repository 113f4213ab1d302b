@file:JvmName("ResultDataOf")

package app.norvator.tv.norvator.model.tvapi

/**
 * The data of a SuccessResult, null for any error.
 */
fun <T> getData(result: Result<T>): T? = (result as? SuccessResult<T>)?.data
