/*
 * Click handler that calls ProviderDialogs.showProviderDetails with the held activity and data
 * provider; it does not dismiss the clicked dialog itself.
 */
package app.norvator.tv.norvator.common

import android.app.Activity
import android.content.DialogInterface
import app.norvator.tv.norvator.ds.providers.DataProvider

class ShowProviderDetailsListener(
        private val activity: Activity,
        private val dataProvider: DataProvider
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        ProviderDialogs.showProviderDetails(activity, dataProvider)
    }
}
