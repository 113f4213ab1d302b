/*
 * Hosts the consent configuration flow. It opens on a configure fragment built from the launch
 * source's icon and switches to a settings fragment when a consent is accepted. Closing asks the
 * view model to provision the device, then finishes with RESULT_OK. Each fragment change replaces
 * the container and is added to the back stack. Callers build the launch intent with createIntent,
 * which stores the source as an int extra that this activity reads back lazily.
 */
package app.norvator.tv.norvator.gdpr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.ui.ViewModelFactoryProvider
import app.consent.GdprConfigureFragment
import app.ui.startup.ConsentHandler
import app.ui.startup.ProvisionViewModel
import app.ui.startup.isRootFragment
import nl.wellaria.vlaanderen.R
import app.gdpr.settings.GdprSettingsFragment
import app.actions.TrackingEvent
import app.ui.membericon.DateLabelFormatter

class GdprConfigureActivity : AppCompatActivity(), TrackingEvent, ConsentHandler {

    /**
     * A missing extra reads as 0, which maps to POPUP.
     */
    private val source by lazy { ConfigureSource.fromRawValue(intent.getIntExtra(kBackButton, 0)) }

    private val viewModel: ProvisionViewModel by viewModels { ViewModelFactoryProvider() }

    override fun getEventName(): String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gdpr_configure_activity)

        val screenOrientation = resources.configuration.orientation
        // Tablets follow the sensor. Phones not in portrait are forced to portrait, and a phone
        // already in portrait keeps its current requested orientation.
        if (with(DateLabelFormatter) { isTablet() }) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        } else if (screenOrientation != Configuration.ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // This runs only on first creation. After recreation the fragment manager restores the
        // shown fragment, so showing one again would add a duplicate.
        if (savedInstanceState == null) {
            showFragment(GdprConfigureFragment.newInstance(source.icon))
        }
    }

    override fun onBackPressed() {
        // On a non-root fragment, back shows a fresh configure fragment instead of popping the
        // stack. On the root fragment, back closes, which provisions the device and returns
        // RESULT_OK.
        when {
            !supportFragmentManager.isRootFragment() -> clearConsents()
            else -> close()
        }
    }

    override fun close() {
        viewModel.provisionDevice()
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun clearConsents() {
        showFragment(GdprConfigureFragment.newInstance(source.icon))
    }

    override fun acceptConsent(consentId: String) {
        showFragment(GdprSettingsFragment.newInstance(consentId))
    }

    /**
     * Replacing rather than adding keeps a single fragment in the container. The back stack entry
     * is unnamed.
     */
    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.container, fragment)
                .commit()
    }

    /**
     * rawValue is the form that travels in the intent extra, and fromRawValue maps it back.
     */
    enum class ConfigureSource(val rawValue: Int) {
        POPUP(0),
        SETTINGS(1);

        val icon: String
            get() {
                return when (this) {
                    POPUP -> "e953"
                    SETTINGS -> "e9c1"
                }
            }

        companion object {
            // Any value other than SETTINGS falls back to POPUP
            fun fromRawValue(rawValue: Int): ConfigureSource = if (rawValue == 1) SETTINGS else POPUP
        }
    }

    companion object {
        private const val kBackButton = "backButton"

        fun createIntent(context: Context, source: ConfigureSource): Intent {
            val intent = Intent(context, GdprConfigureActivity::class.java)
            intent.putExtra(kBackButton, source.rawValue)
            return intent
        }
    }

}
