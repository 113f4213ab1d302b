/*
 * Wires a NorvaRenViewModel from seven dependencies: permission checks, user preferences,
 * settings, parental control data, translation, feature configuration and a notification socket.
 * create and the constructor only record the providers. get() passes what those providers return
 * to the static provideParentalControlManager, which is the only place in this class that calls
 * the view model constructor.
 */
package app.di.settings;

import app.config.FeatureConfig;
import app.di3.ParentalControl;
import app.di3.PermissionChecker;
import app.di3.TranslationService;
import app.messagequeue.NotificationSocket;
import app.prefs2.UserPreferences;
import s0.SettingsRepository;

import javax.inject.Provider;

/**
 * Provides a new NorvaRenViewModel on every get(). All seven dependencies are drawn from their
 * providers at that moment, not at construction.
 */
public final class ParentalControlManagerFactory implements Provider<NorvaRenViewModel> {
    /**
     * Resolved first in get(), so a failure here prevents the other six providers from being
     * called.
     */
    private final Provider<PermissionChecker> permissionManagerProvider;

    private final Provider<UserPreferences> sharedPrefsProvider;

    private final Provider<SettingsRepository> settingsManagerProvider;

    private final Provider<ParentalControl> parentalControlDataAccessProvider;

    private final Provider<TranslationService> translatorProvider;

    private final Provider<FeatureConfig> flavorConstantsKtProvider;

    private final Provider<NotificationSocket> messageQueueProvider;

    /**
     * No argument is checked for null; a null provider is only noticed as a NullPointerException
     * inside get().
     */
    public ParentalControlManagerFactory(Provider<PermissionChecker> permissionManagerProvider,
        Provider<UserPreferences> sharedPrefsProvider,
        Provider<SettingsRepository> settingsManagerProvider,
        Provider<ParentalControl> parentalControlDataAccessProvider,
        Provider<TranslationService> translatorProvider,
        Provider<FeatureConfig> flavorConstantsKtProvider,
        Provider<NotificationSocket> messageQueueProvider) {
        this.permissionManagerProvider = permissionManagerProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.settingsManagerProvider = settingsManagerProvider;
        this.parentalControlDataAccessProvider = parentalControlDataAccessProvider;
        this.translatorProvider = translatorProvider;
        this.flavorConstantsKtProvider = flavorConstantsKtProvider;
        this.messageQueueProvider = messageQueueProvider;
    }

    /**
     * Equivalent to calling the constructor; it forwards all seven providers in the same order.
     */
    public static ParentalControlManagerFactory create(
        Provider<PermissionChecker> permissionManagerProvider,
        Provider<UserPreferences> sharedPrefsProvider,
        Provider<SettingsRepository> settingsManagerProvider,
        Provider<ParentalControl> parentalControlDataAccessProvider,
        Provider<TranslationService> translatorProvider,
        Provider<FeatureConfig> flavorConstantsKtProvider,
        Provider<NotificationSocket> messageQueueProvider) {
        return new ParentalControlManagerFactory(permissionManagerProvider, sharedPrefsProvider, settingsManagerProvider, parentalControlDataAccessProvider, translatorProvider, flavorConstantsKtProvider, messageQueueProvider);
    }

    /**
     * Parameter order mirrors the NorvaRenViewModel constructor. All seven types differ, so a
     * misordered argument fails to compile instead of wiring the wrong object.
     */
    public static NorvaRenViewModel provideParentalControlManager(
        PermissionChecker permissionManager, UserPreferences sharedPrefs,
        SettingsRepository settingsManager, ParentalControl parentalControlDataAccess,
        TranslationService translator, FeatureConfig flavorConstantsKt,
        NotificationSocket messageQueue) {
        // Arguments are passed through unchecked, so a null from any provider reaches the view
        // model constructor as is.
        return new NorvaRenViewModel(permissionManager, sharedPrefs, settingsManager, parentalControlDataAccess, translator, flavorConstantsKt, messageQueue);
    }

    @Override
    public NorvaRenViewModel get() {
        // The seven get() calls run left to right in argument order; if one throws, the later
        // providers are not called and no view model is created.
        return provideParentalControlManager(permissionManagerProvider.get(), sharedPrefsProvider.get(), settingsManagerProvider.get(), parentalControlDataAccessProvider.get(), translatorProvider.get(), flavorConstantsKtProvider.get(), messageQueueProvider.get());
    }
}
