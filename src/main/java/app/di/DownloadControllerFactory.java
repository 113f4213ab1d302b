/*
 * Builds the object that the module returns as a ConnectionListener from five dependencies: user
 * preferences, a DownloadServiceController, a PauseDownloadUseCase, the ConnectivityManager and a
 * CoroutineScope. Each dependency is held as its own Provider and resolved only when get() runs.
 * All five then go, with the module, into the static provideDownloadController. The module's
 * result must be non-null, or Preconditions.checkNotNullFromProvides throws a
 * NullPointerException. Nothing is cached here.
 */
package app.di;

import android.net.ConnectivityManager;

import app.norvator.tv.norvator.ExApplicationModule;

import connection.ConnectionListener;
import kotlinx.coroutines.CoroutineScope;
import app.download4.DownloadServiceController;
import app.download4.PauseDownloadUseCase;
import javax.inject.Provider;
import app.prefs2.UserPreferences;
import dagger.internal.Preconditions;

public final class DownloadControllerFactory implements Provider<ConnectionListener> {
    private final Provider<ConnectivityManager> connectivityManagerProvider;
    private final ExApplicationModule module;
    private final Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider;
    /**
     * Despite its use-case name, this field holds a Provider of DownloadServiceController. It
     * fills the second dependency slot of the module's provideDownloadControl.
     */
    private final Provider<DownloadServiceController> resumeDownloadUseCaseProvider;
    private final Provider<CoroutineScope> scopeProvider;
    /**
     * Named for shared preferences but typed as UserPreferences; it feeds the first module
     * argument.
     */
    private final Provider<UserPreferences> sharedPrefsProvider;

    public DownloadControllerFactory(ExApplicationModule exApplicationModule, Provider<UserPreferences> sharedPrefsProvider, Provider<DownloadServiceController> resumeDownloadUseCaseProvider, Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<CoroutineScope> scopeProvider) {
        this.module = exApplicationModule;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.resumeDownloadUseCaseProvider = resumeDownloadUseCaseProvider;
        this.pauseDownloadUseCaseProvider = pauseDownloadUseCaseProvider;
        this.connectivityManagerProvider = connectivityManagerProvider;
        this.scopeProvider = scopeProvider;
    }

    public static DownloadControllerFactory create(ExApplicationModule exApplicationModule, Provider<UserPreferences> sharedPrefsProvider, Provider<DownloadServiceController> resumeDownloadUseCaseProvider, Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<CoroutineScope> scopeProvider) {
        return new DownloadControllerFactory(exApplicationModule, sharedPrefsProvider, resumeDownloadUseCaseProvider, pauseDownloadUseCaseProvider, connectivityManagerProvider, scopeProvider);
    }

    public static ConnectionListener provideDownloadController(ExApplicationModule exApplicationModule, UserPreferences userPreferences, DownloadServiceController downloadServiceController, PauseDownloadUseCase pauseDownloadUseCase, ConnectivityManager connectivityManager, CoroutineScope coroutineScope) {
        return Preconditions.checkNotNullFromProvides(exApplicationModule.provideDownloadControl(userPreferences, downloadServiceController, pauseDownloadUseCase, connectivityManager, coroutineScope));
    }

    @Override
    public ConnectionListener get() {
        // Java evaluates these arguments left to right, so the providers run in this order: prefs,
        // service controller, pause use case, connectivity manager, scope. If one of them throws,
        // the later ones are not called and no ConnectionListener is built.
        return provideDownloadController(this.module, this.sharedPrefsProvider.get(), this.resumeDownloadUseCaseProvider.get(), this.pauseDownloadUseCaseProvider.get(), this.connectivityManagerProvider.get(), this.scopeProvider.get());
    }
}
