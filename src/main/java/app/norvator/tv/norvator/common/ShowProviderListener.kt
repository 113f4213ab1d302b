/*
 * Click handler that calls ProviderDialogs.showProvider with the held activity and data provider,
 * then dismisses the dialog that was clicked.
 */
package app.norvator.tv.norvator.common

import android.app.Activity
import android.content.DialogInterface
import app.norvator.tv.norvator.ds.providers.DataProvider

class ShowProviderListener(
        private val activity: Activity,
        private val dataProvider: DataProvider
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        ProviderDialogs.showProvider(activity, dataProvider)
        dialog.dismiss()
    }
}
