/*
 * Creates an ExoPlayer DefaultTrackSelector via ExoPlayerComponentsModule.createTrackSelector,
 * giving it the Application and a QosTracker. get() resolves the Application before the QosTracker
 * and then delegates to the static provide method, which throws NullPointerException if the module
 * returns null. SimpleExoPlayerFactory and TrackSelectionControllerFactory in this package both
 * take this selector type.
 */
package app.di.providers;

import android.app.Application;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import app.player3.QosTracker;

public final class DefaultTrackSelectorFactory implements Provider<DefaultTrackSelector> {
  private final ExoPlayerComponentsModule module;
  private final Provider<Application> applicationProvider;
  /**
   * Holds the QosTracker source; StatisticControllerFactory in this package is one producer of
   * that type.
   */
  private final Provider<QosTracker> statisticControllerProvider;

  public DefaultTrackSelectorFactory(ExoPlayerComponentsModule module, Provider<Application> applicationProvider, 
                                     Provider<QosTracker> statisticControllerProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.statisticControllerProvider = statisticControllerProvider;
  }

  public static DefaultTrackSelectorFactory create(ExoPlayerComponentsModule module, 
                                                   Provider<Application> applicationProvider, 
                                                   Provider<QosTracker> statisticControllerProvider) {
    return new DefaultTrackSelectorFactory(module, applicationProvider, statisticControllerProvider);
  }

  public static DefaultTrackSelector provideDefaultTrackSelector(ExoPlayerComponentsModule instance, 
                                                                 Application application,
                                                                 QosTracker statisticController) {
    // The module call and the null check run on every invocation, and no selector is kept.
    return Preconditions.checkNotNull(instance.createTrackSelector(application, statisticController));
  }

  @Override
  public DefaultTrackSelector get() {
    return provideDefaultTrackSelector(module, applicationProvider.get(), statisticControllerProvider.get());
  }
}
