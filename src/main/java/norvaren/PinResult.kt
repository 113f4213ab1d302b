/*
 * Outcomes PinContract can report; UNSUCCESSFUL also covers any non-OK activity result.
 */
package norvaren

enum class PinResult {
    SUCCESSFUL_CHANGE, SUCCESSFUL_VERIFICATION, UNSUCCESSFUL
}
