package app.ds.timelabel;

import java.util.Locale;

import app.di3.TranslationService;

import gd.a_2;

import kotlinx.coroutines.flow.m0_2;

/**
 * Builds a new TimeLabelProvider on every get() from the translator and the preferred-locale
 * value.
 */
public final class LocalizedStringsFactory implements gd.a_2<TimeLabelProvider> {
 private final a_2<TranslationService> translatorProvider;

 private final a_2<m0_2<Locale>> preferredLocaleProvider;

 public LocalizedStringsFactory(a_2<TranslationService> translatorProvider,
     a_2<m0_2<Locale>> preferredLocaleProvider) {
  this.translatorProvider = translatorProvider;
  this.preferredLocaleProvider = preferredLocaleProvider;
 }

 public static LocalizedStringsFactory create(a_2<TranslationService> translatorProvider,
     a_2<m0_2<Locale>> preferredLocaleProvider) {
  return new LocalizedStringsFactory(translatorProvider, preferredLocaleProvider);
 }

 public static TimeLabelProvider newInstance(TranslationService translator,
     m0_2<Locale> preferredLocale) {
  return new TimeLabelProvider(translator, preferredLocale);
 }

 @Override
 public TimeLabelProvider get() {
  // Both providers are resolved at call time, never at construction.
  return newInstance(translatorProvider.get(), preferredLocaleProvider.get());
 }
}
