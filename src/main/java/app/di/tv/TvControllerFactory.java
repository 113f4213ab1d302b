/*
 * Produces a BouquetEpgViewModel from thirteen dependencies: TV API access, bouquet notifications,
 * an EPG controller, entitlement, recording and reminder repositories, asset labels, favourites,
 * an NpvrManager, feature config, user preferences, a preferred-locale StateFlow and intent
 * events. The constructor and create just keep one Provider per dependency. get() resolves all
 * thirteen on each call and passes them in a fixed order to the static provideTvController, which
 * calls the view model constructor once. The fields, constructor, create, provideTvController and
 * get() all list the thirteen dependencies in the same order, so adding one means updating every
 * one of those lists together.
 */
package app.di.tv;

import app.config.FeatureConfig;
import app.controllers.BouquetNotifier;
import app.controllers.MsqEntitlementsRepository;
import app.controllers.RecordingsMessageRepository;
import app.controllers.RemindersRepository;
import app.components.NpvrManager;
import app.ds.timelabel.AssetLabelsProvider;
import app.favourites.FavouritesRepository;
import app.prefs2.IntentEvents;
import app.prefs2.UserPreferences;
import app.norvator.tv.norvator.msq.MsqEPGController;
import app.tvapi.TvApi;

import javax.inject.Provider;

import java.util.Locale;

import kotlinx.coroutines.flow.StateFlow;

public final class TvControllerFactory implements Provider<BouquetEpgViewModel> {
    /**
     * First of the thirteen providers resolved in get(); its TvApi becomes the transaction
     * argument of provideTvController.
     */
    private final Provider<TvApi> tvApiTransactionProvider;

    private final Provider<BouquetNotifier> bouquetControllerProvider;

    private final Provider<MsqEPGController> epgControllerProvider;

    private final Provider<MsqEntitlementsRepository> entitlementsControllerProvider;

    private final Provider<RecordingsMessageRepository> recordingsControllerProvider;

    private final Provider<RemindersRepository> remindersControllerProvider;

    private final Provider<AssetLabelsProvider> assetLabelsProvider;

    private final Provider<FavouritesRepository> favouritesManagerProvider;

    private final Provider<NpvrManager> npvrManagerProvider;

    /**
     * Supplies the FeatureConfig given as flavorConstants, tenth in the argument order.
     */
    private final Provider<FeatureConfig> flavorConstantsProvider;

    private final Provider<UserPreferences> sharedPrefsProvider;

    /**
     * The view model receives the StateFlow value as is; no Locale is read from it here.
     */
    private final Provider<StateFlow<Locale>> preferredLocaleProvider;

    /**
     * Resolved last in get(); its IntentEvents is the final constructor argument.
     */
    private final Provider<IntentEvents> broadcastIntentMapProvider;

    /**
     * Only assigns the thirteen providers; none is called or null-checked here, so a missing or
     * null provider surfaces only when get() runs.
     */
    public TvControllerFactory(Provider<TvApi> tvApiTransactionProvider,
        Provider<BouquetNotifier> bouquetControllerProvider,
        Provider<MsqEPGController> epgControllerProvider,
        Provider<MsqEntitlementsRepository> entitlementsControllerProvider,
        Provider<RecordingsMessageRepository> recordingsControllerProvider,
        Provider<RemindersRepository> remindersControllerProvider,
        Provider<AssetLabelsProvider> assetLabelsProvider,
        Provider<FavouritesRepository> favouritesManagerProvider,
        Provider<NpvrManager> npvrManagerProvider,
        Provider<FeatureConfig> flavorConstantsProvider,
        Provider<UserPreferences> sharedPrefsProvider,
        Provider<StateFlow<Locale>> preferredLocaleProvider,
        Provider<IntentEvents> broadcastIntentMapProvider) {
        this.tvApiTransactionProvider = tvApiTransactionProvider;
        this.bouquetControllerProvider = bouquetControllerProvider;
        this.epgControllerProvider = epgControllerProvider;
        this.entitlementsControllerProvider = entitlementsControllerProvider;
        this.recordingsControllerProvider = recordingsControllerProvider;
        this.remindersControllerProvider = remindersControllerProvider;
        this.assetLabelsProvider = assetLabelsProvider;
        this.favouritesManagerProvider = favouritesManagerProvider;
        this.npvrManagerProvider = npvrManagerProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.preferredLocaleProvider = preferredLocaleProvider;
        this.broadcastIntentMapProvider = broadcastIntentMapProvider;
    }

    /**
     * Forwards all thirteen providers to the constructor in the same order and adds nothing else.
     */
    public static TvControllerFactory create(Provider<TvApi> tvApiTransactionProvider,
        Provider<BouquetNotifier> bouquetControllerProvider,
        Provider<MsqEPGController> epgControllerProvider,
        Provider<MsqEntitlementsRepository> entitlementsControllerProvider,
        Provider<RecordingsMessageRepository> recordingsControllerProvider,
        Provider<RemindersRepository> remindersControllerProvider,
        Provider<AssetLabelsProvider> assetLabelsProvider,
        Provider<FavouritesRepository> favouritesManagerProvider,
        Provider<NpvrManager> npvrManagerProvider,
        Provider<FeatureConfig> flavorConstantsProvider,
        Provider<UserPreferences> sharedPrefsProvider,
        Provider<StateFlow<Locale>> preferredLocaleProvider,
        Provider<IntentEvents> broadcastIntentMapProvider) {
        return new TvControllerFactory(tvApiTransactionProvider, bouquetControllerProvider, epgControllerProvider, entitlementsControllerProvider, recordingsControllerProvider, remindersControllerProvider, assetLabelsProvider, favouritesManagerProvider, npvrManagerProvider, flavorConstantsProvider, sharedPrefsProvider, preferredLocaleProvider, broadcastIntentMapProvider);
    }

    /**
     * Parameters follow the constructor order of BouquetEpgViewModel and are passed through
     * unchanged. Their names are shorter than the matching fields; for example, transaction pairs
     * with tvApiTransactionProvider and controller with epgControllerProvider.
     */
    public static BouquetEpgViewModel provideTvController(TvApi transaction,
        BouquetNotifier bouquet, MsqEPGController controller,
        MsqEntitlementsRepository entitlements, RecordingsMessageRepository recordings,
        RemindersRepository reminders, AssetLabelsProvider assetLabels,
        FavouritesRepository favourites, NpvrManager npvrManager,
        FeatureConfig flavorConstants, UserPreferences sharedPrefs,
        StateFlow<Locale> preferredLocale, IntentEvents broadcastIntentMap) {
        // No argument is checked, so a null returned by any provider is handed on to the view
        // model constructor.
        return new BouquetEpgViewModel(transaction, bouquet, controller, entitlements, recordings, reminders, assetLabels, favourites, npvrManager, flavorConstants, sharedPrefs, preferredLocale, broadcastIntentMap);
    }

    @Override
    public BouquetEpgViewModel get() {
        // All thirteen get() calls run on every request, left to right. If a provider builds a new
        // object each time, two BouquetEpgViewModel instances receive two different objects. If
        // one provider throws, those after it are never called.
        return provideTvController(tvApiTransactionProvider.get(), bouquetControllerProvider.get(), epgControllerProvider.get(), entitlementsControllerProvider.get(), recordingsControllerProvider.get(), remindersControllerProvider.get(), assetLabelsProvider.get(), favouritesManagerProvider.get(), npvrManagerProvider.get(), flavorConstantsProvider.get(), sharedPrefsProvider.get(), preferredLocaleProvider.get(), broadcastIntentMapProvider.get());
    }
}
