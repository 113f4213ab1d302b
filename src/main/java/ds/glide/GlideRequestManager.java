/*
 * Subclasses Glide's RequestManager so that every builder it hands out is a GlideRequestBuilder.
 * as() is the single point that constructs builders; asBitmap, asDrawable and the load overloads
 * call the superclass, which in Glide goes through as(), so their casts hold. setRequestOptions
 * keeps the stored default options as AppRequestOptions.
 */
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

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public class GlideRequestManager extends RequestManager {

  public GlideRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  // Options that are not already the app's own type are wrapped into it
  @Override protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
    // An AppRequestOptions is stored as passed; any other options are applied onto a new
    // AppRequestOptions, keeping their settings while changing the stored type.
    if (requestOptions instanceof AppRequestOptions) {
      super.setRequestOptions(requestOptions);
    } else {
      super.setRequestOptions(new AppRequestOptions().apply(requestOptions));
    }
  }

  @NonNull
  @Override
  public GlideRequestManager addDefaultRequestListener(RequestListener<Object> requestListener) {
    return (GlideRequestManager) super.addDefaultRequestListener(requestListener);
  }

  @CheckResult
  @NonNull
  @Override
  public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
    // Creates a fresh builder on every call, tied to this manager and its context, so two calls do
    // not share settings.
    return new GlideRequestBuilder<>(glide, this, resourceClass, context);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<Bitmap> asBitmap() {
    return (GlideRequestBuilder<Bitmap>) super.asBitmap();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<Drawable> asDrawable() {
    return (GlideRequestBuilder<Drawable>) super.asDrawable();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<Drawable> load(
      @Nullable Drawable drawable) {
    return (GlideRequestBuilder<Drawable>) super.load(drawable);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<Drawable> load(@Nullable Object model) {
    return (GlideRequestBuilder<Drawable>) super.load(model);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestBuilder<Drawable> load(@Nullable String string) {
    return (GlideRequestBuilder<Drawable>) super.load(string);
  }

}
