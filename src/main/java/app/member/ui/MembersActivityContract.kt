/*
 * Launches the members screen with the input string set as the intent action, and turns what it
 * returns into a MemberSelection.
 */
package app.member.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.norvator.tv.norvator.tvapi.members.MembersActivity

class MembersActivityContract: ActivityResultContract<String, MemberSelection>() {

    override fun createIntent(context: Context, input: String): Intent {
        val intent = Intent(context, MembersActivity::class.java)
        intent.action = input
        return intent
    }

    /**
     * Success means RESULT_OK. The id comes from the "id_key" extra that setMemberResult writes,
     * and is null when that extra is absent or no intent came back.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): MemberSelection =
        MemberSelection(resultCode == Activity.RESULT_OK, intent?.getStringExtra("id_key"))

}
