/*
 * Closes the dialog, stores consent as granted, then runs the callback, which therefore already
 * sees the new consent.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface
import app.norvator.tv.norvator.util.tracking.ConsentStore

class DismissAndConfirmListener(
    private val consentStore: ConsentStore,
    private val callback: () -> Unit
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        consentStore.setConsent(true)
        callback.invoke()
    }
}
