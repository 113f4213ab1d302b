/*
 * Extensions for the members flow: a root check for cast activities, and the result writer that
 * MembersActivityContract reads.
 */
package app.member.ui

import android.app.Activity
import android.content.Intent
import app.base2.BaseCastActivity
import app.security.RootDetector
import app.ui.DataAccessImpl

fun BaseCastActivity.showRootWarning() {
    // Nothing is checked or stored when root checking is disabled.
    if (!sharedPrefs.isRootCheckEnabled()) return
    val membersService: RootDetector = RootDetector(this)
    val rootDetected = membersService.isRooted()
    // The detection result is stored even when blocking is off. The dialog appears only when the
    // device is rooted and blocking is enabled.
    sharedPrefs.setDeviceRooted(rootDetected)
    if (rootDetected && sharedPrefs.isBlockRootedDevices()) {
        DataAccessImpl.showErrorDialog(this, translator.translate("sg.ui.error.device.rooted", "016"))
    }
}

fun Activity.setMemberResult(memberId: String?) {
    val intent = Intent()
    if (memberId != null) intent.putExtra("id_key", memberId)
    // Always reports RESULT_OK. Without an id the extra is left out, so the contract yields a
    // success with a null id.
    setResult(Activity.RESULT_OK, intent)
}
