/*
 * Builds the free registration WebView screen with the URL passed as an extra and checks that the
 * WebView loaded it. It then calls the JavaScript bridge registered as "Android" directly, as the
 * page's script would. The posted id and secret must come back as extras of a RESULT_OK result; no
 * page code runs, so the bridge call is the whole path.
 */
package app.norvator.tv.norvator.login.freeRegistration

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.widget.FrameLayout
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

/** The free registration page: the account that its script posts goes back to the caller. */
@RunWith(RobolectricTestRunner::class)
class FreeRegistrationTest {

    @Test
    fun theAccountThatThePagePostsIsTheScreensResult() {
        BackendServer.start(0).use { backend ->
            StartApp.pointAppAt(backend.baseUrl())
            val url = backend.baseUrl() + "registratie"
            val intent = Intent(RuntimeEnvironment.getApplication(), FreeRegistrationWebViewActivity::class.java).putExtra("freeRegistrationUrl", url)
            val screen = Robolectric.buildActivity(FreeRegistrationWebViewActivity::class.java, intent).setup().get()
            // The WebView is the first child of its container, not a view declared by id.
            val page = shadowOf(screen.findViewById<FrameLayout>(R.id.webViewContainer)!!.getChildAt(0) as WebView)
            assertEquals(url, page.lastLoadedUrl)
            // The page's script: Android.postMessage('{"id": ..., "secret": ...}').
            (page.getJavascriptInterface("Android") as FreeRegistrationWebViewActivity.JavascriptBridge)
                .postMessage("""{"id":"nieuw@example.be","secret":"geheim1"}""")
            // Checked right after `postMessage` returns, with no waiting, so the result has to be
            // set within that call.
            assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
            val result = shadowOf(screen).resultIntent
            assertEquals(listOf("nieuw@example.be", "geheim1"), listOf(result.getStringExtra("id"), result.getStringExtra("secret")))
        }
    }
}
