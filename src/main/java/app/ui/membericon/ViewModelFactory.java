/*
 * Constructs MemberIconBinder objects for dependency injection from ten dependencies: a coroutine
 * scope, the members API, user preferences, member availability, cast state LiveData, a
 * translation service, feature config, ZenvotoHelper, a MutableStateFlow of Integer and the
 * Application. The constructor and create() only store providers. Nothing is resolved until get(),
 * which pulls one value from each provider and passes them to newInstance, the only place that
 * calls the MemberIconBinder constructor. The constructor, create, newInstance and get share one
 * parameter order, so adding or reordering a dependency means changing all four together.
 */
package app.ui.membericon;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.cast.CastState;
import app.config.FeatureConfig;
import app.di3.MembersApi;
import app.di3.TranslationService;
import app.zenvoto.ZenvotoHelper;
import app.member.MemberAvailability;
import app.prefs2.UserPreferences;

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableStateFlow;

import kotlinx.coroutines.CoroutineScope;

public final class ViewModelFactory implements Provider<MemberIconBinder> {
  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<MembersApi> memberDataAccessProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<MemberAvailability> areMembersEnabledProvider;

  private final Provider<LiveData<CastState>> castStateProvider;

  private final Provider<TranslationService> translatorProvider;

  private final Provider<FeatureConfig> flavorConstantsProvider;

  private final Provider<ZenvotoHelper> zenvotoHelperProvider;

  /**
   * The factory passes through whatever flow this provider returns. Whether the binder shares that
   * flow with other code depends on how the provider is bound.
   */
  private final Provider<MutableStateFlow<Integer>> _badgeEventProvider;

  private final Provider<Application> applicationProvider;

  /**
   * Stores providers only, so constructing the factory resolves no dependency.
   */
  public ViewModelFactory(Provider<CoroutineScope> scopeProvider,
      Provider<MembersApi> memberDataAccessProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<MemberAvailability> areMembersEnabledProvider,
      Provider<LiveData<CastState>> castStateProvider,
      Provider<TranslationService> translatorProvider,
      Provider<FeatureConfig> flavorConstantsProvider,
      Provider<ZenvotoHelper> zenvotoHelperProvider,
      Provider<MutableStateFlow<Integer>> _badgeEventProvider,
      Provider<Application> applicationProvider) {
    this.scopeProvider = scopeProvider;
    this.memberDataAccessProvider = memberDataAccessProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.areMembersEnabledProvider = areMembersEnabledProvider;
    this.castStateProvider = castStateProvider;
    this.translatorProvider = translatorProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.zenvotoHelperProvider = zenvotoHelperProvider;
    this._badgeEventProvider = _badgeEventProvider;
    this.applicationProvider = applicationProvider;
  }

  public static ViewModelFactory create(Provider<CoroutineScope> scopeProvider,
      Provider<MembersApi> memberDataAccessProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<MemberAvailability> areMembersEnabledProvider,
      Provider<LiveData<CastState>> castStateProvider,
      Provider<TranslationService> translatorProvider,
      Provider<FeatureConfig> flavorConstantsProvider,
      Provider<ZenvotoHelper> zenvotoHelperProvider,
      Provider<MutableStateFlow<Integer>> _badgeEventProvider,
      Provider<Application> applicationProvider) {
    return new ViewModelFactory(scopeProvider, memberDataAccessProvider, sharedPrefsProvider, areMembersEnabledProvider, castStateProvider, translatorProvider, flavorConstantsProvider, zenvotoHelperProvider, _badgeEventProvider, applicationProvider);
  }

  /**
   * Static entry for callers that already hold all ten values. It passes them to the
   * MemberIconBinder constructor in the same order with no null check, unlike the messagequeue
   * factories, which wrap module results in checkNotNullFromProvides.
   */
  public static MemberIconBinder newInstance(CoroutineScope scope, MembersApi memberDataAccess,
      UserPreferences sharedPrefs, MemberAvailability areMembersEnabled,
      LiveData<CastState> castState, TranslationService translator, FeatureConfig flavorConstants,
      ZenvotoHelper zenvotoHelper, MutableStateFlow<Integer> _badgeEvent, Application application) {
    return new MemberIconBinder(scope, memberDataAccess, sharedPrefs, areMembersEnabled, castState, translator, flavorConstants, zenvotoHelper, _badgeEvent, application);
  }

  @Override
  public MemberIconBinder get() {
    // Resolves the providers left to right in parameter order, so if one provider throws, the
    // earlier ones have already been called. Each call yields a new MemberIconBinder.
    return newInstance(scopeProvider.get(), memberDataAccessProvider.get(), sharedPrefsProvider.get(), areMembersEnabledProvider.get(), castStateProvider.get(), translatorProvider.get(), flavorConstantsProvider.get(), zenvotoHelperProvider.get(), _badgeEventProvider.get(), applicationProvider.get());
  }
}
