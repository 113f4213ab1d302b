/*
 * Creates CollectionViewModel instances from a TvApi, a Unit flow named for resume events, a
 * MutableSharedFlow of DeletableType, a StateFlow of the preferred Locale and a
 * SeriesLabelProvider. Each dependency sits behind its own provider; get() resolves the five in
 * constructor order and newInstance does the construction, so adding a dependency means changing
 * the fields, constructor, create, newInstance and get together.
 */
package app.norvator.tv.norvator.tvapi.library.collection;

import app.norvator.tv.norvator.model.tvapi.DeletableType;

import app.series.SeriesLabelProvider;

import app.tvapi.TvApi;

import javax.inject.Provider;

import java.util.Locale;

import kotlin.Unit;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.MutableSharedFlow;

public final class CollectionRepositoryFactory implements javax.inject.Provider<CollectionViewModel> {
 private final Provider<TvApi> transactionProvider;

 private final Provider<Flow<Unit>> resumeProcessEventProvider;

 /**
  * The mutable shared flow is handed over as is, so the view model receives the same flow object
  * the provider returns and can emit into it as well as collect from it.
  */
 private final Provider<MutableSharedFlow<DeletableType>> deletableEventProvider;

 /**
  * Same StateFlow of Locale type that LocalizedStringsFactory passes to TimeLabelProvider.
  */
 private final Provider<StateFlow<Locale>> preferredLocaleProvider;

 private final Provider<SeriesLabelProvider> seriesVodSubtitleProvider;

 public CollectionRepositoryFactory(Provider<TvApi> transactionProvider,
     Provider<Flow<Unit>> resumeProcessEventProvider,
     Provider<MutableSharedFlow<DeletableType>> deletableEventProvider,
     Provider<StateFlow<Locale>> preferredLocaleProvider,
     Provider<SeriesLabelProvider> seriesVodSubtitleProvider) {
  this.transactionProvider = transactionProvider;
  this.resumeProcessEventProvider = resumeProcessEventProvider;
  this.deletableEventProvider = deletableEventProvider;
  this.preferredLocaleProvider = preferredLocaleProvider;
  this.seriesVodSubtitleProvider = seriesVodSubtitleProvider;
 }

 public static CollectionRepositoryFactory create(Provider<TvApi> transactionProvider,
     Provider<Flow<Unit>> resumeProcessEventProvider,
     Provider<MutableSharedFlow<DeletableType>> deletableEventProvider,
     Provider<StateFlow<Locale>> preferredLocaleProvider,
     Provider<SeriesLabelProvider> seriesVodSubtitleProvider) {
  return new CollectionRepositoryFactory(transactionProvider, resumeProcessEventProvider, deletableEventProvider, preferredLocaleProvider, seriesVodSubtitleProvider);
 }

 public static CollectionViewModel newInstance(TvApi transaction, Flow<Unit> resumeProcessEvent,
     MutableSharedFlow<DeletableType> deletableEvent, StateFlow<Locale> preferredLocale,
     SeriesLabelProvider seriesVodSubtitle) {
  return new CollectionViewModel(transaction, resumeProcessEvent, deletableEvent, preferredLocale, seriesVodSubtitle);
 }

 /**
  * No caching: every call builds a separate view model with what the five providers return at that
  * moment.
  */
 @Override
 public CollectionViewModel get() {
  return newInstance(transactionProvider.get(), resumeProcessEventProvider.get(), deletableEventProvider.get(), preferredLocaleProvider.get(), seriesVodSubtitleProvider.get());
 }
}
