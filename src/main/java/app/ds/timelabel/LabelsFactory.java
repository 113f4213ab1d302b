/*
 * Builds AssetLabelEnricher objects from a BouquetNotifier, an AssetLabelsProvider and a
 * TimeLabelProvider, either from three providers or from three ready values. get() pulls one
 * instance from each provider and hands them to newInstance, which calls the constructor.
 */
package app.ds.timelabel;

import app.controllers.BouquetNotifier;

import javax.inject.Provider;

public final class LabelsFactory implements javax.inject.Provider<AssetLabelEnricher> {
 private final Provider<BouquetNotifier> msqBouquetControllerProvider;

 private final Provider<AssetLabelsProvider> assetLabelsProvider;

 private final Provider<TimeLabelProvider> timeLabelProvider;

 public LabelsFactory(Provider<BouquetNotifier> msqBouquetControllerProvider,
     Provider<AssetLabelsProvider> assetLabelsProvider,
     Provider<TimeLabelProvider> timeLabelProvider) {
  this.msqBouquetControllerProvider = msqBouquetControllerProvider;
  this.assetLabelsProvider = assetLabelsProvider;
  this.timeLabelProvider = timeLabelProvider;
 }

 /**
  * Static entry point equal to the constructor; it only wraps the providers, and none of them is
  * called until get().
  */
 public static LabelsFactory create(Provider<BouquetNotifier> msqBouquetControllerProvider,
     Provider<AssetLabelsProvider> assetLabelsProvider,
     Provider<TimeLabelProvider> timeLabelProvider) {
  return new LabelsFactory(msqBouquetControllerProvider, assetLabelsProvider, timeLabelProvider);
 }

 public static AssetLabelEnricher newInstance(BouquetNotifier msqBouquetController,
     AssetLabelsProvider assetLabels, TimeLabelProvider timeLabel) {
  return new AssetLabelEnricher(msqBouquetController, assetLabels, timeLabel);
 }

 /**
  * Nothing is cached: each call asks every provider again and constructs a fresh enricher, reading
  * them in argument order notifier, labels, time label.
  */
 @Override
 public AssetLabelEnricher get() {
  return newInstance(msqBouquetControllerProvider.get(), assetLabelsProvider.get(), timeLabelProvider.get());
 }
}
