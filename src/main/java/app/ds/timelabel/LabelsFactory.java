package app.ds.timelabel;

import app.controllers.BouquetNotifier;

import gd.a_2;

/**
 * Builds a new AssetLabelEnricher on every get() from the bouquet notifier, asset labels and time
 * labels.
 */
public final class LabelsFactory implements gd.a_2<AssetLabelEnricher> {
 private final a_2<BouquetNotifier> msqBouquetControllerProvider;

 private final a_2<AssetLabelsProvider> assetLabelsProvider;

 private final a_2<TimeLabelProvider> timeLabelProvider;

 public LabelsFactory(a_2<BouquetNotifier> msqBouquetControllerProvider,
     a_2<AssetLabelsProvider> assetLabelsProvider,
     a_2<TimeLabelProvider> timeLabelProvider) {
  this.msqBouquetControllerProvider = msqBouquetControllerProvider;
  this.assetLabelsProvider = assetLabelsProvider;
  this.timeLabelProvider = timeLabelProvider;
 }

 public static LabelsFactory create(a_2<BouquetNotifier> msqBouquetControllerProvider,
     a_2<AssetLabelsProvider> assetLabelsProvider,
     a_2<TimeLabelProvider> timeLabelProvider) {
  return new LabelsFactory(msqBouquetControllerProvider, assetLabelsProvider, timeLabelProvider);
 }

 public static AssetLabelEnricher newInstance(BouquetNotifier msqBouquetController,
     AssetLabelsProvider assetLabels, TimeLabelProvider timeLabel) {
  return new AssetLabelEnricher(msqBouquetController, assetLabels, timeLabel);
 }

 @Override
 public AssetLabelEnricher get() {
  // Providers are resolved per call, so each enricher is built from whatever they return at that
  // moment.
  return newInstance(msqBouquetControllerProvider.get(), assetLabelsProvider.get(), timeLabelProvider.get());
 }
}
