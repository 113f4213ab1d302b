/*
 * Fetches Glide's request manager for a Context or a View and narrows it to GlideRequestManager.
 */
package ds.glide;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

public final class GlideManagers {
  @NonNull
  public static GlideRequestManager getManagerFromContext(@NonNull Context context) {
    // Throws ClassCastException if Glide hands back another RequestManager type.
    return (GlideRequestManager) Glide.with(context);
  }
  @NonNull
  public static GlideRequestManager getManagerFromView(@NonNull View view) {
    return (GlideRequestManager) Glide.with(view);
  }

}
