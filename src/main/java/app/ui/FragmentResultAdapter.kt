/*
 * Adapts a Kotlin lambda to FragmentResultListener, forwarding each request key and result bundle
 * to it unchanged.
 */
package app.ui

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener

class FragmentResultAdapter(
    private val callback: (requestKey: String, result: Bundle) -> Unit
) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        callback(requestKey, result)
    }
}
