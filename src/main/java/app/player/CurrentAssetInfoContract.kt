/*
 * Activity result contract that launches the caller's own Intent unchanged and reads back an
 * optional CurrentAssetInfo. The result code is ignored.
 */
package app.player

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo

class CurrentAssetInfoContract : ActivityResultContract<Intent, CurrentAssetInfo?>() {

    override fun parseResult(resultCode: Int, intent: Intent?): CurrentAssetInfo? {
        // Null when there is no intent, no "assetInfo" extra, or an extra of another type.
        return intent?.getSerializableExtra("assetInfo") as? CurrentAssetInfo
    }

    override fun createIntent(context: Context, input: Intent): Intent {
        return input
    }

    companion object
}
