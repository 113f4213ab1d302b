/*
 * Watches the app lifecycle so that a language picked in settings while the app was in the
 * background is applied on return. Pausing with a logged-in session sets a flag. Resuming starts a
 * coroutine on the given dispatcher that reads the flag, loads the settings and applies their
 * language code. If the language is saved, session data is reloaded. The coroutine then emits on
 * the shared flow.
 */
package app.norvator.tv.norvator.session

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import app.base2.SessionHandler2
import app.auth.SsoLoginController
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.language.LanguageSettings
import s0.SettingsRepository

import kotlinx.coroutines.flow.MutableSharedFlow

class SetLangWatcher(
    private val settingsManager: SettingsRepository,
    private val langHelper: LanguageSettings,
    private val sessionInvalidator: SsoLoginController,
    private val sessionHandler: SessionHandler2,
    private val coroutineScope: CoroutineScope,
    private val event: MutableSharedFlow<Unit>,
    private val dispatcher: CoroutineDispatcher
) : LifecycleObserver {
    /**
     * Written by the pause callback and read and cleared inside the coroutine, which may run on
     * another thread; volatile makes the write visible there.
     */
    @Volatile
    private var checkSettingsForLang: Boolean = false

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onMoveToBackground() {
        if (sessionHandler.isLoggedIn()) {
            checkSettingsForLang = true
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onMoveToForeground() {
        coroutineScope.launch(dispatcher) {
            // this will check if the user set language in settings during the background state
            if (checkSettingsForLang) {
                // Returning from launch here or on the next line also skips the emit below and
                // leaves the flag set, so the next resume tries again.
                val settings = settingsManager.loadSettings() ?: return@launch
                val newLangChosen = settings.languageCode ?: return@launch
                // Cleared only once a language code exists, and before applying it, so a failed
                // save is not retried.
                checkSettingsForLang = false
                val languageSaved = langHelper.setLanguage(newLangChosen)
                // re-fetch
                if (languageSaved) {
                    sessionInvalidator.reloadSessionData()
                }
            }

            // global event
            event.emit(Unit)
        }
    }
}
