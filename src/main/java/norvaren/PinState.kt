/*
 * Lists seven PIN flow states, covering new entry, change, confirmation, verification and error.
 */
package norvaren

enum class PinState {
    NEW, CHANGE, CONFIRM, VERIFY, VERIFY_SUCCESSFUL, CHANGE_SUCCESSFUL, PIN_ERROR
}
