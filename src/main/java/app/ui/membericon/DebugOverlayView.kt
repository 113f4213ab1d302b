/*
 * Debug overlay that inflates its own layout, gets UserPreferences injected and shows the
 * environment name, API endpoint and whether UAT translations are on. Binding runs once in init
 * after injection; calling bindValues again refreshes the texts from current preferences.
 */
package app.ui.membericon

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.ExApplication
import app.ui.imageoverlay.matchWidthWrapHeight
import nl.wellaria.vlaanderen.R

class DebugOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    /**
     * Set by appComponent injection in init; bindValues must run after it, or this lateinit access
     * throws.
     */
    lateinit var sharedPrefs: UserPreferences
    init {
        View.inflate(context, R.layout.tvapi_debug_overlay, this)

        ExApplication.appComponent().inject(this)

        matchWidthWrapHeight()

        bindValues()
        id = R.id.tv_api_debug_view
    }

    companion object {
        private const val ENV_PREFIX = "Environment:"
        private const val ENDPOINT_PREFIX = "TvApi:"
        private const val TRANSLATION_PREFIX = "Translations:"
    }

    fun bindValues() {
        visibility = View.VISIBLE
        // A high elevation plus bringToFront keep the overlay drawn above its siblings.
        elevation = 500f
        bringToFront()

        // Missing values show as "--"; the ?. call skips any row whose id the inflated layout
        // lacks.
        findViewById<TextView>(R.id.env_item)?.text = "$ENV_PREFIX ${sharedPrefs.getEnvironmentName() ?: "--"}"

        findViewById<TextView>(R.id.endpoint_item)?.text = "$ENDPOINT_PREFIX ${sharedPrefs.getTvApiEndpoint() ?: "--"}"

        findViewById<TextView>(R.id.translation_item)?.text =
            "$TRANSLATION_PREFIX ${if (sharedPrefs.isTranslationsUat()) "UAT" else "--"}"
    }
}
