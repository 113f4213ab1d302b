/*
 * Bridges PIN screens into the Activity Result API: createIntent launches NorvaRenActivity with
 * the requested action and options and keeps the caller's callback, and parseResult later returns
 * that callback with the decoded outcome. The callback is held in a field, so parseResult must
 * follow createIntent on the same instance.
 */
package norvaren

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.norvator.tv.norvator.parentalcontrol.NorvaRenActivity

class PinContract : ActivityResultContract<PinContractData, PinResultData>() {

    companion object

    private var doOnResult: (PinResult) -> Unit = {}

    override fun parseResult(resultCode: Int, intent: Intent?): PinResultData {
        // Any non-OK result code, or a missing or non-PinResult "action" extra, yields
        // UNSUCCESSFUL.
        val parsedResult = if (resultCode == Activity.RESULT_OK) {
            (intent?.getSerializableExtra("action") as? PinResult)
                ?: PinResult.UNSUCCESSFUL
        } else PinResult.UNSUCCESSFUL

        return PinResultData(parsedResult, doOnResult)
    }

    override fun createIntent(context: Context, input: PinContractData): Intent {

        this.doOnResult = input.doOnResult

        return Intent(context, NorvaRenActivity::class.java).apply {
            putExtra("state", input.pinAction)
            putExtra("withoutAnyConditions", input.withoutAnyConditions)

            input.orientation?.let {
                putExtra("orientation", it)
            }
        }
    }
}
