package app.start

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import app.prefs2.HttpClientFactory
import di.ExApplicationComponent
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import nl.wellaria.vlaanderen.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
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
        BackendServer.start(0).use { backend ->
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
        }
    }

    companion object {
        /** Writes the stand-in's address into the app's settings (and the messaging SDK's), on a device that is online. */
        fun pointAppAt(baseUrl: String) {
            val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
            RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
                .putString("custom_tvapi_endpoint", baseUrl)
                .putString("base_url", baseUrl)
                // The IDX servers are other hosts than the TV API's: the same stand-in under another name.
                .putString("custom_idx_server", baseUrl.replace("127.0.0.1", "localhost"))
                .commit()
            // The messaging SDK's own setting: the marketing-message service, which the stand-in serves too.
            RuntimeEnvironment.getApplication().getSharedPreferences("zenvoto_sdk", Context.MODE_PRIVATE).edit()
                .putString("server", java.net.URL(java.net.URL(baseUrl), "/zenvoto/").toString()).commit()
            // Each test resets the framework's media router, which the androidx one kept from the first test uses.
            RuntimeEnvironment.getApplication().getSystemService(Context.MEDIA_ROUTER_SERVICE)
            keepFilesOutOfCloneLikePath()
            startProcessLifecycle()
            restartApp()
        }

        /**
         * Android starts the manifest's start-up provider, and with it the process's lifecycle, as
         * the process starts; Robolectric creates a provider only when it is asked for, and keeps
         * the process lifecycle of an earlier test. So it is attached here to this test's
         * application, with no activity started yet.
         */
        private fun startProcessLifecycle() {
            val owner = ProcessLifecycleOwner.get() as ProcessLifecycleOwner
            mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true).forEach { (name, value) ->
                ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
            }
            val lifecycle = owner.lifecycle as LifecycleRegistry
            // A new process has no observers of earlier graphs (a stopped graph's flows would block
            // on the events that no one collects any more).
            val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }.get(lifecycle)
            (observers as Iterable<Map.Entry<LifecycleObserver, *>>).map { it.key }.forEach(lifecycle::removeObserver)
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) lifecycle.currentState = Lifecycle.State.CREATED
            ProcessLifecycleOwner::class.java.getDeclaredMethod("attach\$lifecycle_process_release", Context::class.java)
                .invoke(owner, RuntimeEnvironment.getApplication())
        }

        /**
         * Robolectric names each test's data folder with a random number. The app takes a files
         * folder with "999" in its path for a clone's and stops, so such a test device keeps its
         * files in a folder whose name has none.
         */
        private fun keepFilesOutOfCloneLikePath() {
            val base = RuntimeEnvironment.getApplication().baseContext
            if (!base.filesDir.path.contains("999")) return
            val files = generateSequence { Files.createTempDirectory("robolectric-files").toFile() }.first { !it.path.contains("999") }
            base.javaClass.getDeclaredField("mFilesDir").apply { isAccessible = true }.set(base, files)
        }

        /** The graph that the last start built: its observers and work outlive the test's application. */
        private var started: ExApplicationComponent? = null

        /**
         * The app fixes its endpoint when it starts (the developer settings close it after a
         * change), so it starts again on the stored settings: the same process, a new graph.
         */
        fun restartApp() {
            val app = RuntimeEnvironment.getApplication() as ExApplication
            app.unregisterActivityLifecycleCallbacks(app)
            // A new process builds its HTTP clients anew, with the new graph's interceptors.
            HttpClientFactory.clearCache()
            listOfNotNull(started, ExApplication.component).forEach(::stop)
            app.onCreate()
            started = ExApplication.component
        }

        /**
         * Takes a graph's observers off the process's lifecycle, ends the work of its application
         * scope and frees its download cache's folder.
         */
        private fun stop(old: ExApplicationComponent) {
            old.mediaSource.release()
            listOf(old.appLifecycleListener, old.errorHandler, old.setLangWatcher, old.msqEpgController)
                .forEach { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
            val scope = old.javaClass.getDeclaredField("scope").apply { isAccessible = true }.get(old)
            ((scope as javax.inject.Provider<*>).get() as CoroutineScope).cancel()
        }

        /**
         * Starts from the launcher (or from a link that the launcher opens) with a stored SSO token
         * of the stand-in's data, logs in and opens the main screen that the launcher starts then.
         */
        fun logInToMainScreen(backend: BackendServer, ssoToken: String = "sso-an-peeters-stored", link: String? = null): TVApiMainActivity {
            RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
                .putString("sso_token", ssoToken).commit()
            pointAppAt(backend.baseUrl())
            return openMainScreen(link?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) })
        }

        /** Opens the launcher with the intent (a link, or what a notification holds) and follows it to the main screen. */
        fun openMainScreen(intent: Intent?): TVApiMainActivity {
            val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
            val loginIntent = waitForNextScreen(splash)!!
            val login = Robolectric.buildActivity(TvApiLoginActivity::class.java, loginIntent).setup().get()
            awaitValue(30) { login.isFinishing.takeIf { it } }
            shadowOf(splash).receiveResult(loginIntent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
            mainScreen = Robolectric.buildActivity(TVApiMainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
            return mainScreen.get()
        }

        /** The main screen that logInToMainScreen opened, for a test to take it through its lifecycle as the system does. */
        lateinit var mainScreen: ActivityController<TVApiMainActivity>

        /** A call of the stand-in's TV API as another client makes it (e.g. another device of the user with its session). */
        fun call(backend: BackendServer, method: String, path: String, bearer: String?, body: String?): String {
            val connection = URL(backend.baseUrl() + path).openConnection() as HttpURLConnection
            connection.requestMethod = method
            bearer?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            body?.let {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { out -> out.write(it.toByteArray()) }
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        }

        /** Selects the main screen's bottom tab of the given title, as a tap on it does. */
        fun selectTab(main: TVApiMainActivity, title: String) {
            val bar = main.findViewById<BottomNavigationView>(R.id.navigation)!!
            // The titles come with the translations, which may still be loading.
            bar.selectedItemId = awaitValue(30) { (0 until bar.menu.size()).map { bar.menu.getItem(it) }.firstOrNull { it.title == title } }!!.itemId
        }

        /** Chooses one of the home tab's top items (Genres, ...) from the toolbar's list of them. */
        fun openTopItem(root: View, title: String) {
            val dropdown = awaitValue(30) { find(root) { it.id == R.id.toolbar_dropdown && it.isShown } }!!
            dropdown.performClick()
            val choices = root.findViewById<View>(R.id.library_filter_container)!!
            find(choices) { it is TextView && it.text == title }!!.performClick()
        }

        /** Runs the main looper while background calls finish, until the activity starts another. */
        fun waitForNextScreen(activity: Activity, seconds: Long = 20) =
            awaitValue(seconds) { shadowOf(activity).nextStartedActivity }

        /**
         * Runs the main looper while the calls to the stand-in return, until value gives one; its
         * clock goes on with the real one, so delays on the main thread run out too.
         */
        fun <T : Any> awaitValue(seconds: Long = 20, value: () -> T?): T? =
            (0 until seconds * 10).firstNotNullOfOrNull {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
                value() ?: null.also { Thread.sleep(100) }
            }

        fun idle(seconds: Long) {
            shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS)
        }

        /** Taps a label as the user does: on the nearest clickable view that holds it, once the screen has made one so. */
        fun tap(label: View) {
            awaitValue(10) { generateSequence(label) { it.parent as? View }.firstOrNull { it.isClickable } }!!.performClick()
            awaitValue(1) { null }
        }

        /** The first view of the tree under view (itself included) that passes test, or null. */
        fun find(view: View, test: (View) -> Boolean): View? = if (test(view)) view else
            (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), test) } }

        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.isShown }
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
