/*
 * Creates MemberSelectorImpl objects from a coroutine scope, a MemberAvailability, a MembersApi,
 * user preferences, an SsoLoginController and a Flow of Unit. It keeps one provider per
 * dependency; get() resolves all six and passes them to newInstance, the only place the
 * constructor is called. ModuleServiceFactory in this package takes a MemberSelectorImpl provider
 * and adapts its result to MemberSelector.
 */
package app.member;

import app.auth.SsoLoginController;

import app.di3.MembersApi;

import app.prefs2.UserPreferences;

import javax.inject.Provider;

import kotlin.Unit;

import kotlinx.coroutines.flow.Flow;

import kotlinx.coroutines.CoroutineScope;

public final class MemberManagerFactory implements javax.inject.Provider<MemberSelectorImpl> {
 private final Provider<CoroutineScope> scopeProvider;

 private final Provider<MemberAvailability> areMembersEnabledProvider;

 private final Provider<MembersApi> memberDataAccessProvider;

 private final Provider<UserPreferences> sharedPrefsProvider;

 private final Provider<SsoLoginController> sessionInvalidatorProvider;

 /**
  * A Flow of Unit carries no data, only the fact that an event happened; the factory passes the
  * flow object itself, not any collected value.
  */
 private final Provider<Flow<Unit>> reloadEventProvider;

 public MemberManagerFactory(Provider<CoroutineScope> scopeProvider,
     Provider<MemberAvailability> areMembersEnabledProvider,
     Provider<MembersApi> memberDataAccessProvider, Provider<UserPreferences> sharedPrefsProvider,
     Provider<SsoLoginController> sessionInvalidatorProvider,
     Provider<Flow<Unit>> reloadEventProvider) {
  this.scopeProvider = scopeProvider;
  this.areMembersEnabledProvider = areMembersEnabledProvider;
  this.memberDataAccessProvider = memberDataAccessProvider;
  this.sharedPrefsProvider = sharedPrefsProvider;
  this.sessionInvalidatorProvider = sessionInvalidatorProvider;
  this.reloadEventProvider = reloadEventProvider;
 }

 public static MemberManagerFactory create(Provider<CoroutineScope> scopeProvider,
     Provider<MemberAvailability> areMembersEnabledProvider,
     Provider<MembersApi> memberDataAccessProvider, Provider<UserPreferences> sharedPrefsProvider,
     Provider<SsoLoginController> sessionInvalidatorProvider,
     Provider<Flow<Unit>> reloadEventProvider) {
  return new MemberManagerFactory(scopeProvider, areMembersEnabledProvider, memberDataAccessProvider, sharedPrefsProvider, sessionInvalidatorProvider, reloadEventProvider);
 }

 /**
  * Usable without providers when all six values are already built; no argument is checked for null
  * and the order must follow MemberSelectorImpl's constructor.
  */
 public static MemberSelectorImpl newInstance(CoroutineScope scope,
     MemberAvailability areMembersEnabled, MembersApi memberDataAccess,
     UserPreferences sharedPrefs, SsoLoginController sessionInvalidator, Flow<Unit> reloadEvent) {
  return new MemberSelectorImpl(scope, areMembersEnabled, memberDataAccess, sharedPrefs, sessionInvalidator, reloadEvent);
 }

 /**
  * A fresh instance on each call; whether the six dependencies are shared depends on what their
  * providers return.
  */
 @Override
 public MemberSelectorImpl get() {
  return newInstance(scopeProvider.get(), areMembersEnabledProvider.get(), memberDataAccessProvider.get(), sharedPrefsProvider.get(), sessionInvalidatorProvider.get(), reloadEventProvider.get());
 }
}
