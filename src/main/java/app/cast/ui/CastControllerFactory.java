/*
 * Builds a new CastViewController on each get() call by asking each of its eleven stored providers
 * for a value and passing the results, in one fixed order, to the controller's constructor. The
 * constructor and create() only store the providers, so nothing is resolved until get() runs.
 * newCastController is where both paths meet: get() feeds it provider results, and a caller that
 * already holds the dependencies can call it directly. The factory keeps no state besides the
 * providers, which are final and set once.
 */
package app.cast.ui;

import app.norvator.tv.norvator.msq.MsqEPGController;

import app.controllers.MemberSelectionUseCase;

import app.epg.ShortEpgWatcher;

import app.cast.CastViewRepository;

import app.di3.ParentalControl;

import app.bookmark.BookmarkManager;

import app.config.FeatureConfig;

import app.player2.MirrorPlayerProvider;

import app.translations.StringFlowDelegate;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import s0.SettingsRepository;

/**
 * The Provider interface is implemented in its raw form, so code that sees this object only as a
 * Provider gets an Object from get(); holding it as CastControllerFactory keeps the
 * CastViewController return type.
 */
public final class CastControllerFactory implements Provider {
    /**
     * Each field keeps a provider rather than a resolved instance, so every get() asks it again;
     * whether the same object comes back each time depends on how that provider was bound.
     */
    private final Provider<MsqEPGController> epgControllerProvider;

    private final Provider<MemberSelectionUseCase> markersControllerProvider;

    private final Provider<ShortEpgWatcher> shortEpgWatcherProvider;

    private final Provider<CoroutineScope> scopeProvider;

    private final Provider<CastViewRepository> castDevicesRepositoryProvider;

    private final Provider<ParentalControl> parentalControlDataAccessProvider;

    private final Provider<BookmarkManager> bookmarkManagerProvider;

    private final Provider<SettingsRepository> settingsManagerProvider;

    private final Provider<FeatureConfig> flavorConstantsProvider;

    private final Provider<MirrorPlayerProvider> playerProvider;

    private final Provider<StringFlowDelegate> newTranslationsEventProvider;

    /**
     * Stores the providers without calling them and without null checks, so a null provider is
     * accepted here and only fails with a NullPointerException when get() dereferences it.
     */
    public CastControllerFactory(Provider<MsqEPGController> epgControllerProvider,
                                 Provider<MemberSelectionUseCase> markersControllerProvider,
                                 Provider<ShortEpgWatcher> shortEpgWatcherProvider,
                                 Provider<CoroutineScope> scopeProvider,
                                 Provider<CastViewRepository> castDevicesRepositoryProvider,
                                 Provider<ParentalControl> parentalControlDataAccessProvider,
                                 Provider<BookmarkManager> bookmarkManagerProvider,
                                 Provider<SettingsRepository> settingsManagerProvider,
                                 Provider<FeatureConfig> flavorConstantsProvider,
                                 Provider<MirrorPlayerProvider> playerProvider,
                                 Provider<StringFlowDelegate> newTranslationsEventProvider) {
        this.epgControllerProvider = epgControllerProvider;
        this.markersControllerProvider = markersControllerProvider;
        this.shortEpgWatcherProvider = shortEpgWatcherProvider;
        this.scopeProvider = scopeProvider;
        this.castDevicesRepositoryProvider = castDevicesRepositoryProvider;
        this.parentalControlDataAccessProvider = parentalControlDataAccessProvider;
        this.bookmarkManagerProvider = bookmarkManagerProvider;
        this.settingsManagerProvider = settingsManagerProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.playerProvider = playerProvider;
        this.newTranslationsEventProvider = newTranslationsEventProvider;
    }

    /**
     * Same effect as the constructor, with an identical parameter order, so callers can switch
     * between the two without reordering arguments.
     */
    public static CastControllerFactory create(Provider<MsqEPGController> epgControllerProvider,
                                               Provider<MemberSelectionUseCase> markersControllerProvider,
                                               Provider<ShortEpgWatcher> shortEpgWatcherProvider,
                                               Provider<CoroutineScope> scopeProvider,
                                               Provider<CastViewRepository> castDevicesRepositoryProvider,
                                               Provider<ParentalControl> parentalControlDataAccessProvider,
                                               Provider<BookmarkManager> bookmarkManagerProvider,
                                               Provider<SettingsRepository> settingsManagerProvider,
                                               Provider<FeatureConfig> flavorConstantsProvider,
                                               Provider<MirrorPlayerProvider> playerProvider,
                                               Provider<StringFlowDelegate> newTranslationsEventProvider) {
        return new CastControllerFactory(epgControllerProvider, markersControllerProvider, shortEpgWatcherProvider, scopeProvider, castDevicesRepositoryProvider, parentalControlDataAccessProvider, bookmarkManagerProvider, settingsManagerProvider, flavorConstantsProvider, playerProvider, newTranslationsEventProvider);
    }

    /**
     * Arguments are passed on by position, so a change to the CastViewController constructor's
     * parameter order has to be mirrored here and in get(), which calls this method in the same
     * order.
     */
    public static CastViewController newCastController(MsqEPGController epgController,
                                                       MemberSelectionUseCase markersController,
                                                       ShortEpgWatcher shortEpgWatcher,
                                                       CoroutineScope scope,
                                                       CastViewRepository castDevicesRepository,
                                                       ParentalControl parentalControlDataAccess,
                                                       BookmarkManager bookmarkManager,
                                                       SettingsRepository settingsManager,
                                                       FeatureConfig flavorConstants,
                                                       MirrorPlayerProvider player,
                                                       StringFlowDelegate newTranslationsEvent) {
        return new CastViewController(epgController, markersController, shortEpgWatcher, scope, castDevicesRepository, parentalControlDataAccess, bookmarkManager, settingsManager, flavorConstants, player, newTranslationsEvent);
    }

    @Override
    public CastViewController get() {
        // Providers are queried left to right, from the EPG controller to the translations
        // delegate; a provider that throws stops the build before any controller exists, and the
        // dependencies resolved before it are not passed anywhere.
        return newCastController(epgControllerProvider.get(), markersControllerProvider.get(), shortEpgWatcherProvider.get(), scopeProvider.get(), castDevicesRepositoryProvider.get(), parentalControlDataAccessProvider.get(), bookmarkManagerProvider.get(), settingsManagerProvider.get(), flavorConstantsProvider.get(), playerProvider.get(), newTranslationsEventProvider.get());
    }
}
