/*
 * Pairs the parsed PIN outcome with the callback that should receive it.
 */
package norvaren

import java.io.Serializable

data class PinResultData(
    val pinResult: PinResult,
    val doOnResult: (PinResult) -> Unit,
) : Serializable
