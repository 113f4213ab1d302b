package app.member;

import app.prefs2.UserPreferences;

import gd.a_2;

/**
 * Builds a new MemberAvailability from the preferences on every get().
 */
public final class PreferencesStoreFactory implements gd.a_2<MemberAvailability> {
 private final a_2<UserPreferences> prefsProvider;

 public PreferencesStoreFactory(a_2<UserPreferences> prefsProvider) {
  this.prefsProvider = prefsProvider;
 }

 public static PreferencesStoreFactory create(a_2<UserPreferences> prefsProvider) {
  return new PreferencesStoreFactory(prefsProvider);
 }

 public static MemberAvailability newInstance(UserPreferences prefs) {
  return new MemberAvailability(prefs);
 }

 @Override
 public MemberAvailability get() {
  return newInstance(prefsProvider.get());
 }
}
