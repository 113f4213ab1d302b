/*
 * Builds MemberAvailability from UserPreferences, either from a provider via get() or from a
 * direct value via newInstance.
 */
package app.member;

import app.prefs2.UserPreferences;

import javax.inject.Provider;

public final class PreferencesStoreFactory implements javax.inject.Provider<MemberAvailability> {
 private final Provider<UserPreferences> prefsProvider;

 public PreferencesStoreFactory(Provider<UserPreferences> prefsProvider) {
  this.prefsProvider = prefsProvider;
 }

 public static PreferencesStoreFactory create(Provider<UserPreferences> prefsProvider) {
  return new PreferencesStoreFactory(prefsProvider);
 }

 public static MemberAvailability newInstance(UserPreferences prefs) {
  return new MemberAvailability(prefs);
 }

 /**
  * Asks the provider anew and constructs a new MemberAvailability on every call.
  */
 @Override
 public MemberAvailability get() {
  return newInstance(prefsProvider.get());
 }
}
