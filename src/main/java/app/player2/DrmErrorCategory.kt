/*
 * Pairs each DRM license error category with a translation key and an error code.
 */
package app.player2

enum class DrmErrorCategory(val label: String, val errorCode: String) {
    VMP("sg.ui.error.player.drm.vmp", "823"),
    COMMON("sg.ui.error.player.drm.license", "132")
}
