/*
 * Click handler that logs the storage page view, opens StorageActivity, then dismisses the dialog.
 */
package app.norvator.tv.norvator.common

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.pvr.storage.StorageActivity

class OpenStorageListener(
        private val dataProvider: DataProvider,
        private val activity: Activity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Tracking runs first, so the view is recorded even if the activity launch throws.
        dataProvider.getConsentStore().trackPage("pvrstorage_page")
        activity.startActivity(Intent(activity, StorageActivity::class.java))
        dialog.dismiss()
    }
}
