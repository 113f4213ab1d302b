package ds.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import manager.Lifecycle;
import manager.RequestManagerTreeNode;

/**
 * Narrows the parent's return types to GlideRequestBuilder, so loads started from this manager
 * stay on the app's builder type.
 */
public class GlideRequestManager extends RequestManager {

  public GlideRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  // Options that are not already the app's own type are wrapped into it
  @Override protected void p(@NonNull RequestOptions requestOptions) {
    if (requestOptions instanceof AppRequestOptions) {
      super.p(requestOptions);
    } else {
      super.p(new AppRequestOptions().a(requestOptions));
    }
  }

  @NonNull
  @Override
  public GlideRequestManager a(RequestListener<Object> requestListener) {
    return (GlideRequestManager) super.a(requestListener);
  }

  @CheckResult
  @NonNull
  @Override
  public <ResourceType> GlideRequestBuilder<ResourceType> b(@NonNull Class<ResourceType> resourceClass) {
    // The casts in the methods below succeed only when the parent's builders are created through
    // this method.
    return new GlideRequestBuilder<>(a, this, resourceClass, c);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<Bitmap> c() {
    return (GlideRequestBuilder<Bitmap>) super.c();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<Drawable> d() {
    return (GlideRequestBuilder<Drawable>) super.d();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<Drawable> i(
      @Nullable Drawable drawable) {
    return (GlideRequestBuilder<Drawable>) super.i(drawable);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<Drawable> j(@Nullable Object model) {
    return (GlideRequestBuilder<Drawable>) super.j(model);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<Drawable> k(@Nullable String string) {
    return (GlideRequestBuilder<Drawable>) super.k(string);
  }

}
