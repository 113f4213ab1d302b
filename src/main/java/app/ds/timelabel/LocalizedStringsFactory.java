/*
 * Produces TimeLabelProvider instances from a TranslationService and a StateFlow of the preferred
 * Locale, resolving both through providers on each get() and passing them to newInstance.
 */
package app.ds.timelabel;

import java.util.Locale;

import app.di3.TranslationService;

import javax.inject.Provider;

import kotlinx.coroutines.flow.StateFlow;

public final class LocalizedStringsFactory implements javax.inject.Provider<TimeLabelProvider> {
 private final Provider<TranslationService> translatorProvider;

 private final Provider<StateFlow<Locale>> preferredLocaleProvider;

 public LocalizedStringsFactory(Provider<TranslationService> translatorProvider,
     Provider<StateFlow<Locale>> preferredLocaleProvider) {
  this.translatorProvider = translatorProvider;
  this.preferredLocaleProvider = preferredLocaleProvider;
 }

 public static LocalizedStringsFactory create(Provider<TranslationService> translatorProvider,
     Provider<StateFlow<Locale>> preferredLocaleProvider) {
  return new LocalizedStringsFactory(translatorProvider, preferredLocaleProvider);
 }

 /**
  * Lets callers that already hold a translator and a locale flow build the provider without going
  * through any Provider.
  */
 public static TimeLabelProvider newInstance(TranslationService translator,
     StateFlow<Locale> preferredLocale) {
  return new TimeLabelProvider(translator, preferredLocale);
 }

 /**
  * Returns a new object per call; the locale flow itself is passed, not its current value.
  */
 @Override
 public TimeLabelProvider get() {
  return newInstance(translatorProvider.get(), preferredLocaleProvider.get());
 }
}
