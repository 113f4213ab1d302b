/*
 * Base fragment that injects its dependencies on creation and, on resume, reports a page-access
 * analytics event at most once per arguments bundle, keeping the sent flag in the arguments
 * themselves. For component-backed fragments, the current page id comes from the arguments or from
 * the navigation component, and that id feeds the event parameters.
 */
package app.base2

import android.os.Bundle
import app.actions.AnalyticsTracker
import app.actions.TrackingEvent
import app.config.FeatureConfig
import app.di3.TranslationService
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.ExApplication
import app.ui.AppComponentHolder
import app.ui.membericon.BaseFragment
import javax.inject.Inject

abstract class BaseNavigationFragment : BaseFragment(), TrackingEvent {

    companion object

    @Inject
    lateinit var translator: TranslationService

    @Inject
    lateinit var flavorConstants: FeatureConfig

    @Inject
    lateinit var sharedPrefs: UserPreferences

    override fun getEventName(): String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the lateinit fields are already assigned if the
        // base class's creation logic reads them.
        ExApplication.appComponent().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        val eventAlreadySent = arguments?.getBoolean("key_event_sent") ?: false

        // The page access event is sent only once per fragment arguments
        getPageId().takeIf { it.isNotBlank() }?.let { event ->

            if (!eventAlreadySent) {
                val params = getEventParams()
                ExApplication.analyticsTracker
                        .trackAccessEvent(event, params)

                // The flag is written back into the arguments, so a later resume of the same
                // fragment finds it and skips the event.
                val arguments = arguments ?: Bundle()
                arguments.putBoolean("key_event_sent", true)
                this.arguments = arguments
            }
        }


        super.onResume()
    }

    override fun getPageId(): String {
        return super<TrackingEvent>.getPageId()
    }

    protected fun getAnalytics(): AnalyticsTracker {
        return AppComponentHolder.getApiComponent()
    }

    open fun getCurrentPageId() = when (this) {
        is ComponentFragment<*> -> when {
            // If the key is present but holds null, the navigation component's id is used, the
            // same as when the key is absent.
            arguments?.containsKey("current_page_id") == true -> arguments?.getString("current_page_id") ?: getCurrentNavigationComponent().id
            else -> getCurrentNavigationComponent().id
        }
        else -> ""
    }

    override fun getEventParams(): Map<String, String>? = when (this) {
        is ComponentFragment<*> -> mapOf("page_id" to listOfNotNull(arguments?.getString("page_id"), getCurrentPageId()).joinToString(", "))
        else -> null
    }

    open fun shouldTrackEvent(): Boolean = false

    override fun isTrackingEnabled(): Boolean = super<TrackingEvent>.isTrackingEnabled()
}
