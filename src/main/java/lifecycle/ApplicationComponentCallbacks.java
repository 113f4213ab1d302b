/*
 * Serves as both an ActivityListener and a ComponentCallbacks2 whose callbacks have empty bodies,
 * apart from onLowMemory. It requires API level O or higher.
 */
package lifecycle;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(Build.VERSION_CODES.O)
final class ApplicationComponentCallbacks implements ActivityListener, ComponentCallbacks2 {
  @Override
  public void onTrimMemory(int level) { }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) { }

  @Override
  public void onLowMemory() {
    // Routes a low-memory signal through onTrimMemory at the UI-hidden level, so trim handling
    // stays in one method; that method's body is empty here.
    onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
  }

  @Override
  public void onActivity(Activity activity) { }
}
