package app.member.ui

import android.app.Activity
import android.content.Intent
import app.base2.BaseCastActivity
import app.ui.DialogHelper
import db.MembersService

/**
 * With the check disabled, no root check runs and no dialog is shown.
 */
fun BaseCastActivity.showRootWarning() {
    if (!sharedPrefs.rootCheckEnabled) return
    val membersService: MembersService = MembersService(this)
    sharedPrefs.deviceRooted = membersService.isRooted()
    if (sharedPrefs.rootDetected && sharedPrefs.rootWarningEnabled) {
        DialogHelper.showErrorDialog(this, translator.translate("sg.ui.error.device.rooted", "016"))
    }
}

/**
 * Always reports RESULT_OK. "id_key" must match MembersActivityContract.parseResult.
 */
fun Activity.setMemberResult(memberId: String?) {
    val intent = Intent()
    if (memberId != null) intent.putExtra("id_key", memberId)
    setResult(Activity.RESULT_OK, intent)
}
