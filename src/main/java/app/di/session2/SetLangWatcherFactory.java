/*
 * Supplies SetLangWatcher objects from seven dependencies, each held as a provider: settings,
 * language settings, the SSO login controller, the session handler, a coroutine scope, a Unit
 * shared flow and a coroutine dispatcher. The create method and the constructor only store the
 * providers, and nothing is fetched until get runs. Each get call asks every provider once and
 * passes the results to newInstance, which calls the SetLangWatcher constructor. A new watcher is
 * therefore built per call, while sharing of its dependencies is left to the providers.
 */
package app.di.session2;

import app.auth.SsoLoginController;
import app.base2.SessionHandler2;
import app.language.LanguageSettings;
import app.norvator.tv.norvator.session.SetLangWatcher;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

import kotlin.Unit;

import kotlinx.coroutines.flow.MutableSharedFlow;

import s0.SettingsRepository;

public final class SetLangWatcherFactory implements Provider<SetLangWatcher> {
    /**
     * Providers are stored unchecked, so a null one fails only when get calls it.
     */
    private final Provider<SettingsRepository> settingsManagerProvider;

    private final Provider<LanguageSettings> langHelperProvider;

    private final Provider<SsoLoginController> sessionInvalidatorProvider;

    private final Provider<SessionHandler2> sessionHandlerProvider;

    /**
     * The scope is handed to the watcher as is; this factory launches nothing in it.
     */
    private final Provider<CoroutineScope> coroutineScopeProvider;

    /**
     * Provider of a MutableSharedFlow of Unit, passed to the watcher unchanged.
     */
    private final Provider<MutableSharedFlow<Unit>> eventProvider;

    /**
     * The dispatcher is passed last, matching the final parameter of newInstance and of the
     * watcher's constructor.
     */
    private final Provider<CoroutineDispatcher> dispatcherProvider;

    public SetLangWatcherFactory(Provider<SettingsRepository> settingsManagerProvider,
                                 Provider<LanguageSettings> langHelperProvider,
                                 Provider<SsoLoginController> sessionInvalidatorProvider,
                                 Provider<SessionHandler2> sessionHandlerProvider,
                                 Provider<CoroutineScope> coroutineScopeProvider,
                                 Provider<MutableSharedFlow<Unit>> eventProvider,
                                 Provider<CoroutineDispatcher> dispatcherProvider) {
        this.settingsManagerProvider = settingsManagerProvider;
        this.langHelperProvider = langHelperProvider;
        this.sessionInvalidatorProvider = sessionInvalidatorProvider;
        this.sessionHandlerProvider = sessionHandlerProvider;
        this.coroutineScopeProvider = coroutineScopeProvider;
        this.eventProvider = eventProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    @Override
    public SetLangWatcher get() {
        // Java evaluates these arguments left to right in field order, so any side effects of
        // creating one dependency happen before the next is fetched.
        return newInstance(settingsManagerProvider.get(), langHelperProvider.get(), sessionInvalidatorProvider.get(), sessionHandlerProvider.get(), coroutineScopeProvider.get(), eventProvider.get(), dispatcherProvider.get());
    }

    public static SetLangWatcherFactory create(Provider<SettingsRepository> settingsManagerProvider,
                                               Provider<LanguageSettings> langHelperProvider,
                                               Provider<SsoLoginController> sessionInvalidatorProvider,
                                               Provider<SessionHandler2> sessionHandlerProvider,
                                               Provider<CoroutineScope> coroutineScopeProvider,
                                               Provider<MutableSharedFlow<Unit>> eventProvider,
                                               Provider<CoroutineDispatcher> dispatcherProvider) {
        // Equivalent to calling the constructor; it serves as a static entry point alongside
        // newInstance.
        return new SetLangWatcherFactory(settingsManagerProvider, langHelperProvider, sessionInvalidatorProvider, sessionHandlerProvider, coroutineScopeProvider, eventProvider, dispatcherProvider);
    }

    /**
     * Used by get, and callable on its own when the dependencies are already in hand; the argument
     * order follows the SetLangWatcher constructor.
     */
    public static SetLangWatcher newInstance(SettingsRepository settingsManager,
                                             LanguageSettings langHelper,
                                             SsoLoginController sessionInvalidator,
                                             SessionHandler2 sessionHandler, CoroutineScope coroutineScope,
                                             MutableSharedFlow<Unit> event, CoroutineDispatcher dispatcher) {
        return new SetLangWatcher(settingsManager, langHelper, sessionInvalidator, sessionHandler, coroutineScope, event, dispatcher);
    }
}
