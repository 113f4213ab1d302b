/*
 * Names the two PIN operations a caller can request: change or verify.
 */
package norvaren

enum class PinAction {
   CHANGE, VERIFY
}
