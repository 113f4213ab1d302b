package app.member;

import app.auth.SsoLoginController;

import app.di3.MembersApi;

import app.prefs2.UserPreferences;

import gd.a_2;

import kotlin.Unit;

import kotlinx.coroutines.flow.h_2;

import pd.m0_2;

/**
 * Builds a new MemberSelectorImpl on every get(); its six dependencies are held as providers and
 * are only resolved when get() runs.
 */
public final class MemberManagerFactory implements gd.a_2<MemberSelectorImpl> {
 private final a_2<m0_2> scopeProvider;

 private final a_2<MemberAvailability> areMembersEnabledProvider;

 private final a_2<MembersApi> memberDataAccessProvider;

 private final a_2<UserPreferences> sharedPrefsProvider;

 private final a_2<SsoLoginController> sessionInvalidatorProvider;

 private final a_2<h_2<Unit>> reloadEventProvider;

 public MemberManagerFactory(a_2<m0_2> scopeProvider,
     a_2<MemberAvailability> areMembersEnabledProvider,
     a_2<MembersApi> memberDataAccessProvider, a_2<UserPreferences> sharedPrefsProvider,
     a_2<SsoLoginController> sessionInvalidatorProvider,
     a_2<h_2<Unit>> reloadEventProvider) {
  this.scopeProvider = scopeProvider;
  this.areMembersEnabledProvider = areMembersEnabledProvider;
  this.memberDataAccessProvider = memberDataAccessProvider;
  this.sharedPrefsProvider = sharedPrefsProvider;
  this.sessionInvalidatorProvider = sessionInvalidatorProvider;
  this.reloadEventProvider = reloadEventProvider;
 }

 public static MemberManagerFactory create(a_2<m0_2> scopeProvider,
     a_2<MemberAvailability> areMembersEnabledProvider,
     a_2<MembersApi> memberDataAccessProvider, a_2<UserPreferences> sharedPrefsProvider,
     a_2<SsoLoginController> sessionInvalidatorProvider,
     a_2<h_2<Unit>> reloadEventProvider) {
  return new MemberManagerFactory(scopeProvider, areMembersEnabledProvider, memberDataAccessProvider, sharedPrefsProvider, sessionInvalidatorProvider, reloadEventProvider);
 }

 /**
  * Argument order must match the MemberSelectorImpl constructor: scope, member availability,
  * members API, preferences, login controller, then the reload event.
  */
 public static MemberSelectorImpl newInstance(m0_2 scope,
     MemberAvailability areMembersEnabled, MembersApi memberDataAccess,
     UserPreferences sharedPrefs, SsoLoginController sessionInvalidator, h_2<Unit> reloadEvent) {
  return new MemberSelectorImpl(scope, areMembersEnabled, memberDataAccess, sharedPrefs, sessionInvalidator, reloadEvent);
 }

 @Override
 public MemberSelectorImpl get() {
  // Each provider is asked once per call; constructing the factory itself resolves none of them.
  return newInstance(scopeProvider.get(), areMembersEnabledProvider.get(), memberDataAccessProvider.get(), sharedPrefsProvider.get(), sessionInvalidatorProvider.get(), reloadEventProvider.get());
 }
}
