package app.start

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.norvator.tv.norvator.login.splash.SplashActivity
import backend.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * Starts the program the way the launcher does, against the backend stand-in (stubs/backend):
 * `mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`. The stand-in's address
 * reaches the app through its settings (the custom TV API endpoint and the base URL), then
 * SplashActivity starts and each screen it opens is followed and printed with its texts.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val backend = BackendServer.start(0)
        try {
            pointAppAt(backend.baseUrl())
            var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            println("screen: ${activity.javaClass.name}")
            repeat(4) {
                val next = waitForNextScreen(activity) ?: return
                activity = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next)
                    .setup().get()
                idle(2)
                println("screen: ${activity.javaClass.name}")
                println("texts: ${texts(activity.window.decorView)}")
            }
        } finally {
            backend.stop()
        }
    }

    companion object {
        /** Writes the stand-in's address into the app's settings. */
        fun pointAppAt(baseUrl: String) {
            RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
                .putString("custom_tvapi_endpoint", baseUrl)
                .putString("base_url", baseUrl)
                .commit()
        }

        /** Runs the main looper while background calls finish, until the activity starts another. */
        fun waitForNextScreen(activity: Activity, seconds: Long = 20) =
            (0 until seconds * 10).firstNotNullOfOrNull {
                idle(0)
                shadowOf(activity).nextStartedActivity ?: null.also { Thread.sleep(100) }
            }

        fun idle(seconds: Long) {
            shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS)
        }

        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.visibility == View.VISIBLE }
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
