package app.norvator.tv.norvator.tvapi_login

import android.app.Activity
import android.content.Context
import android.view.View
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.start.StartApp
import backend.BackendServer
import nl.wellaria.vlaanderen.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TvApiLoginTest {

    @Test
    fun storedSsoTokenLogsInWithoutTheWelcomePage() {
        val backend = BackendServer.start(0)
        try {
            storeSsoToken("sso-an-peeters-stored")
            StartApp.pointAppAt(backend.baseUrl())
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            val loginIntent = StartApp.waitForNextScreen(splash)!!
            val login = Robolectric.buildActivity(TvApiLoginActivity::class.java, loginIntent).setup().get()
            awaitFinish(login)
            assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        } finally {
            backend.stop()
        }
    }

    private fun storeSsoToken(token: String) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
            .putString("sso_token", token).commit()
    }

    private fun awaitFinish(activity: Activity) = StartApp.awaitValue(10) { activity.isFinishing.takeIf { it } }

    @Test
    fun demoUserLogsInFromTheWelcomePageAndReachesTheMainScreen() {
        val backend = BackendServer.start(0)
        try {
            StartApp.pointAppAt(backend.baseUrl())
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            val loginIntent = StartApp.waitForNextScreen(splash)!!
            val login = Robolectric.buildActivity(TvApiLoginActivity::class.java, loginIntent).setup().get()
            StartApp.idle(3)

            login.findViewById<View>(R.id.log_in_demo)!!.performClick()
            awaitFinish(login)
            assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)

            shadowOf(splash).receiveResult(loginIntent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
            assertEquals(TVApiMainActivity::class.java.name, shadowOf(splash).nextStartedActivity?.component?.className)
        } finally {
            backend.stop()
        }
    }
}
