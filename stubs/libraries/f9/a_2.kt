// Stand-in for the Zenvoto SDK's event handler (see v6/c_2.kt).
package f9

import android.content.Context
import org.json.JSONObject

interface a_2 {
    fun a(context: Context, eventName: String, payload: JSONObject?)
}
