/*
 * Builds the TrackSelectionManager through ExoPlayerComponentsModule.createTrackController from
 * the Application, a boolean flag, a DefaultTrackSelector and a PreferredTrackSelector. Two
 * siblings on the same module type produce matching outputs: FlavorBooleanFactory yields a Boolean
 * and DefaultTrackSelectorFactory yields the selector. ExoTrackFactory turns the resulting manager
 * into a TrackSelectionHolder. get() resolves the four providers in field order, and the static
 * method throws NullPointerException if the module returns null.
 */
package app.di.providers;

import android.app.Application;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import app.tracks.PreferredTrackSelector;

import app.player.tracks.TrackSelectionManager;

public final class TrackSelectionControllerFactory implements Provider<TrackSelectionManager> {
  private final ExoPlayerComponentsModule module;
  private final Provider<Application> applicationProvider;
  /**
   * A boxed Boolean provider whose value is unboxed before it reaches the module.
   */
  private final Provider<Boolean> shouldShowResolutionProvider;
  private final Provider<DefaultTrackSelector> defaultTrackSelectorProvider;
  private final Provider<PreferredTrackSelector> trackHelperProvider;

  public TrackSelectionControllerFactory(ExoPlayerComponentsModule module, Provider<Application> applicationProvider,
                                         Provider<Boolean> shouldShowResolutionProvider, 
                                         Provider<DefaultTrackSelector> defaultTrackSelectorProvider,
                                         Provider<PreferredTrackSelector> trackHelperProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.shouldShowResolutionProvider = shouldShowResolutionProvider;
    this.defaultTrackSelectorProvider = defaultTrackSelectorProvider;
    this.trackHelperProvider = trackHelperProvider;
  }

  public static TrackSelectionControllerFactory create(ExoPlayerComponentsModule module, 
                                                       Provider<Application> applicationProvider,
                                                       Provider<Boolean> shouldShowResolutionProvider,
                                                       Provider<DefaultTrackSelector> defaultTrackSelectorProvider,
                                                       Provider<PreferredTrackSelector> trackHelperProvider) {
    return new TrackSelectionControllerFactory(module, applicationProvider, shouldShowResolutionProvider, 
                                               defaultTrackSelectorProvider, trackHelperProvider);
  }

  /**
   * Takes a primitive boolean, so the flag is fixed for each call and the module never sees a null
   * flag.
   */
  public static TrackSelectionManager provideTrackSelectionController(ExoPlayerComponentsModule instance, 
                                                                      Application application,
                                                                      boolean shouldShowResolution,
                                                                      DefaultTrackSelector defaultTrackSelector,
                                                                      PreferredTrackSelector trackHelper) {
    return Preconditions.checkNotNull(instance.createTrackController(application, shouldShowResolution, defaultTrackSelector, trackHelper));
  }

  @Override
  public TrackSelectionManager get() {
    // shouldShowResolutionProvider.get() returns a Boolean that Java unboxes for the boolean
    // parameter. A null from that provider therefore throws NullPointerException, and
    // createTrackController is never called.
    return provideTrackSelectionController(module, 
                                           applicationProvider.get(), 
                                           shouldShowResolutionProvider.get(),
                                           defaultTrackSelectorProvider.get(),
                                           trackHelperProvider.get());
  }
}
