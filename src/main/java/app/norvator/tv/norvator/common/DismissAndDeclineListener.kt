/*
 * Closes the dialog and stores consent as declined; unlike the confirm handler, it runs no
 * callback.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface
import app.norvator.tv.norvator.util.tracking.ConsentStore

class DismissAndDeclineListener(
    private val consentStore: ConsentStore
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        consentStore.setConsent(false)
    }
}
