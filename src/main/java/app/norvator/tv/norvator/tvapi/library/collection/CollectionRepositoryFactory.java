package app.norvator.tv.norvator.tvapi.library.collection;

import app.norvator.tv.norvator.model.tvapi.DeletableType;

import app.series.SeriesLabelProvider;

import app.tvapi.TvApi;

import gd.a_2;

import java.util.Locale;

import kotlin.Unit;

import kotlinx.coroutines.flow.h_2;
import kotlinx.coroutines.flow.m0_2;
import kotlinx.coroutines.flow.x_2;

/**
 * Builds a new CollectionViewModel on every get(); dependencies are held as providers and only
 * resolved at that point, never in the constructor.
 */
public final class CollectionRepositoryFactory implements gd.a_2<CollectionViewModel> {
 private final a_2<TvApi> transactionProvider;

 private final a_2<h_2<Unit>> resumeProcessEventProvider;

 private final a_2<x_2<DeletableType>> deletableEventProvider;

 private final a_2<m0_2<Locale>> preferredLocaleProvider;

 private final a_2<SeriesLabelProvider> seriesVodSubtitleProvider;

 /**
  * Stores the providers without calling them, so creating the factory does not build any
  * dependency.
  */
 public CollectionRepositoryFactory(a_2<TvApi> transactionProvider,
     a_2<h_2<Unit>> resumeProcessEventProvider,
     a_2<x_2<DeletableType>> deletableEventProvider,
     a_2<m0_2<Locale>> preferredLocaleProvider,
     a_2<SeriesLabelProvider> seriesVodSubtitleProvider) {
  this.transactionProvider = transactionProvider;
  this.resumeProcessEventProvider = resumeProcessEventProvider;
  this.deletableEventProvider = deletableEventProvider;
  this.preferredLocaleProvider = preferredLocaleProvider;
  this.seriesVodSubtitleProvider = seriesVodSubtitleProvider;
 }

 public static CollectionRepositoryFactory create(a_2<TvApi> transactionProvider,
     a_2<h_2<Unit>> resumeProcessEventProvider,
     a_2<x_2<DeletableType>> deletableEventProvider,
     a_2<m0_2<Locale>> preferredLocaleProvider,
     a_2<SeriesLabelProvider> seriesVodSubtitleProvider) {
  return new CollectionRepositoryFactory(transactionProvider, resumeProcessEventProvider, deletableEventProvider, preferredLocaleProvider, seriesVodSubtitleProvider);
 }

 /**
  * Argument order must match the CollectionViewModel constructor, which takes the same five values
  * in this order.
  */
 public static CollectionViewModel newInstance(TvApi transaction, h_2<Unit> resumeProcessEvent,
     x_2<DeletableType> deletableEvent, m0_2<Locale> preferredLocale,
     SeriesLabelProvider seriesVodSubtitle) {
  return new CollectionViewModel(transaction, resumeProcessEvent, deletableEvent, preferredLocale, seriesVodSubtitle);
 }

 @Override
 public CollectionViewModel get() {
  // Each call asks every provider once and returns a fresh view model; nothing is cached here.
  return newInstance(transactionProvider.get(), resumeProcessEventProvider.get(), deletableEventProvider.get(), preferredLocaleProvider.get(), seriesVodSubtitleProvider.get());
 }
}
