/*
 * Turns a TrackSelectionManager into a TrackSelectionHolder through
 * PlayerModule.createTrackProvider and throws NullPointerException on a null result. The manager
 * type is what TrackSelectionControllerFactory produces, and the holder type is what
 * ExoPlayerFactory and PlayerControllerFactory take.
 */
package app.di.providers;

import app.norvator.tv.norvator.playback.exo2.TrackSelectionHolder;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import app.player.tracks.TrackSelectionManager;

public final class ExoTrackFactory implements Provider<TrackSelectionHolder> {
  private final PlayerModule module;
  private final Provider<TrackSelectionManager> trackSelectionControllerProvider;

  public ExoTrackFactory(PlayerModule module, Provider<TrackSelectionManager> trackSelectionControllerProvider) {
    this.module = module;
    this.trackSelectionControllerProvider = trackSelectionControllerProvider;
  }

  public static ExoTrackFactory create(PlayerModule module, Provider<TrackSelectionManager> trackSelectionControllerProvider) {
    return new ExoTrackFactory(module, trackSelectionControllerProvider);
  }

  public static TrackSelectionHolder provideExoTrack(PlayerModule instance, TrackSelectionManager trackSelectionController) {
    return Preconditions.checkNotNull(instance.createTrackProvider(trackSelectionController));
  }

  @Override
  public TrackSelectionHolder get() {
    // The manager is resolved on every call, before the module is asked.
    return provideExoTrack(module, trackSelectionControllerProvider.get());
  }
}
