/*
 * Receives a deep-link intent, checks its data URI with the injected validator, and puts a valid
 * URL into a shared state flow as a consumable value. When nothing collects that flow, it starts
 * the splash screen so the app can launch. It always finishes right away, whether or not the link
 * was valid.
 */
package app.norvator.tv.norvator.fcm

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.model.consumable.Consumable
import app.norvator.tv.norvator.model.consumable.asConsumable
import app.norvator.tv.norvator.network.DeepLinkValidator
import kotlinx.coroutines.flow.MutableStateFlow
import javax.inject.Inject

class InAppMessagingDeepLinkActivity : AppCompatActivity() {

    @Inject
    lateinit var deepLinkValidator: DeepLinkValidator

    @Inject
    lateinit var deepLinkFlow: MutableStateFlow<Consumable<String>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run before the validator and the flow are read below, because both are
        // lateinit fields.
        ExApplication.appComponent().inject(this)
        intent.data?.run { takeIf { deepLinkValidator.isValid(this) } }
            ?.let {
                val url = it.toString()
                deepLinkFlow.value = url.asConsumable
                // Nobody collects the deep link yet, so the app has to be started first.
                if (deepLinkFlow.subscriptionCount.value == 0) {
                    startActivity(Intent(this@InAppMessagingDeepLinkActivity, SplashActivity::class.java))
                }
            }
        finish()
    }
}
