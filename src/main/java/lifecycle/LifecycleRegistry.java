/*
 * Tracks started and destroyed flags and forwards each lifecycle change to every registered
 * listener. A listener added at any time is immediately brought up to the current state.
 */
package lifecycle;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import util.ListSnapshots;

class LifecycleRegistry implements LifecycleManager {

  /**
   * Weak keys mean a listener that is no longer strongly referenced elsewhere can disappear
   * without removeListener being called.
   */
  private final Set<LifecycleListener> lifecycleListeners =
      Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());

  /**
   * Nothing here resets this flag, so after dispatchDestroy, addListener sends onDestroy even if
   * dispatchStart runs later.
   */
  private boolean isDestroyed;
  private boolean isStarted;

  @Override
  public void removeListener(@NonNull LifecycleListener listener) {
    lifecycleListeners.remove(listener);
  }

  @Override
  public void addListener(@NonNull LifecycleListener listener) {
    lifecycleListeners.add(listener);

    // Bring the new listener up to the current state.
    if (isDestroyed) {
      listener.onDestroy();
    } else if (isStarted) {
      listener.onStart();
    } else {
      // Reached before any start, or after a stop, while not destroyed.
      listener.onStop();
    }
  }

  void dispatchDestroy() {
    isDestroyed = true;
    for (LifecycleListener lifecycleListener : ListSnapshots.copyOf(lifecycleListeners)) {
      lifecycleListener.onDestroy();
    }
  }

  void dispatchStart() {
    isStarted = true;
    for (LifecycleListener lifecycleListener : ListSnapshots.copyOf(lifecycleListeners)) {
      lifecycleListener.onStart();
    }
  }

  void dispatchStop() {
    // Leaves isDestroyed untouched, so stopping never undoes a destroy.
    isStarted = false;
    for (LifecycleListener lifecycleListener : ListSnapshots.copyOf(lifecycleListeners)) {
      lifecycleListener.onStop();
    }
  }
}
