package app.start

import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherRoutesNewInstallThroughProvisionToTvApiLogIn() {
        BackendServer.start(0).use { backend ->
            StartApp.pointAppAt(backend.baseUrl())
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // If the launcher starts no screen within waitForNextScreen's default 20 seconds, the
            // safe calls give null and the assertion fails.
            assertEquals(TvApiLoginActivity::class.java.name, StartApp.waitForNextScreen(splash)?.component?.className)
        }
    }
}
