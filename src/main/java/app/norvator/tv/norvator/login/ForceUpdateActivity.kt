/*
 * Blocks use of the app while VersionChecker reports a version newer than this build's version
 * code. It shows a translated message and a button that opens the store page for this application
 * id. Opening the store first tries the market scheme and falls back to the web URL when no app
 * handles it.
 */
package app.norvator.tv.norvator.login

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.splash.SplashActivity
import com.google.android.material.button.MaterialButton
import app.core.BaseActivity
import nl.wellaria.vlaanderen.BuildConfig
import nl.wellaria.vlaanderen.R
import app.actions.TrackingEvent
import app.di3.TranslationService
import app.login.VersionChecker
import javax.inject.Inject

class ForceUpdateActivity : BaseActivity(), TrackingEvent {

    companion object {
        private const val GOOGLE_PLAY_URI = "market://details?id="
        private const val GOOGLE_PLAY_WEB_URI = "https://play.google.com/store/apps/details?id="
    }

    @Inject
    lateinit var translator: TranslationService

    override fun getEventName(): String = "force_update_page"

    override fun onCreate(savedInstanceState: Bundle?) {
        // translator is lateinit and unset until this injection, so injection must come before any
        // code that translates.
        ExApplication.appComponent().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.force_update_activity)
        // The !! fails fast if the layout lacks these view ids.
        findViewById<MaterialButton>(R.id.update_button)!!.setOnClickListener { openStore() }
        findViewById<MaterialButton>(R.id.update_button)!!.text = translator.translate("sg.ui.google.play.link")
        findViewById<TextView>(R.id.force_update_message)!!.text = translator.translate("sg.ui.message.forced_update")
    }

    override fun onResume() {
        // This check runs on every resume, including a return from the store. While
        // isNewerThan(BuildConfig.VERSION_CODE) holds, this screen stays. Otherwise the app restarts from splash
        // and this activity finishes.
        super.onResume()
        // A new VersionChecker is built from the application's data repository on every resume.
        if (VersionChecker(ExApplication.dataRepository).isNewerThan(BuildConfig.VERSION_CODE)) {
            return
        }
        // Splash is started before finish, so a new screen is launched before this one is removed.
        startActivity(Intent(this, SplashActivity::class.java))
        finish()
    }

    private fun openStore() {
        try {
            // The market URI needs an app that handles it. Without one, startActivity throws
            // ActivityNotFoundException, and control moves to the catch.
            startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(GOOGLE_PLAY_URI + BuildConfig.APPLICATION_ID)
                    )
            )
        } catch (e: ActivityNotFoundException) {
            // The same application id is appended to the web store URL, which a browser can open.
            startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(GOOGLE_PLAY_WEB_URI + BuildConfig.APPLICATION_ID)
                    )
            )
        }
    }

}
