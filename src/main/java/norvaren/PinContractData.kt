/*
 * Input for PinContract: the action, an optional orientation, a flag and the result callback.
 */
package norvaren

data class PinContractData(
    val pinAction: PinAction,
    val orientation: Int? = null,
    val withoutAnyConditions: Boolean = false,
    val doOnResult: (PinResult) -> Unit,
)
