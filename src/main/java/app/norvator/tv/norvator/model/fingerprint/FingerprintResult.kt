/*
 * Four outcomes, sealed so that a when over them can be exhaustive without an else branch.
 */
package app.norvator.tv.norvator.model.fingerprint

/** What a fingerprint check asks for. */
sealed class FingerprintResult {
    object None : FingerprintResult()

    object LogOutUser : FingerprintResult()

    data class ShowOverlay(val overlays: List<FingerprintOverlayModel>) : FingerprintResult()

    data class ShowDefaultOverlay(val overlay: FingerprintOverlayModel) : FingerprintResult()
}
