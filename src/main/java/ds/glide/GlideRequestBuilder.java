package ds.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import engine.DiskCacheStrategy;

import load.DecodeFormat;
import load.Key;
import load.Option;
import load.Transformation;

/**
 * Every override calls the parent and narrows the result to this type, so chained calls keep
 * returning GlideRequestBuilder. If a parent method returned any other builder type, the cast
 * would throw ClassCastException.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
  /**
   * Package-private, so only code in ds.glide can create one; GlideRequestManager does so in its
   * resource-class override.
   */
  GlideRequestBuilder(
      @NonNull Glide glide,
      @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass,
      @NonNull Context context) {
      super(glide, requestManager, transcodeClass, context);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> t0(
      @Nullable RequestListener<TranscodeType> requestListener) {
    return (GlideRequestBuilder<TranscodeType>) super.t0(requestListener);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> a(@NonNull BaseRequestOptions<?> requestOptions) {
    return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
  }

  /**
   * This method and the next two give parent methods new names. They are not overrides, so the
   * parent's names stay callable as well.
   */
  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> applyPrimaryPreset() {
    return (GlideRequestBuilder<TranscodeType>) super.d();
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> applySecondaryPreset() {
    return (GlideRequestBuilder<TranscodeType>) super.e();
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> applyTertiaryPreset() {
    return (GlideRequestBuilder<TranscodeType>) super.f();
  }

  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> clone() {
    return (GlideRequestBuilder<TranscodeType>) super.clone();
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> h(@NonNull Class<?> resourceClass) {
    return (GlideRequestBuilder<TranscodeType>) super.h(resourceClass);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> i(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return (GlideRequestBuilder<TranscodeType>) super.i(diskCacheStrategy);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> j() {
    return (GlideRequestBuilder<TranscodeType>) super.j();
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> m() {
    return (GlideRequestBuilder<TranscodeType>) super.m();
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> o(@NonNull DownsampleStrategy downsampleStrategy) {
    return (GlideRequestBuilder<TranscodeType>) super.o(downsampleStrategy);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> p(@Nullable Drawable errorDrawable) {
    return (GlideRequestBuilder<TranscodeType>) super.p(errorDrawable);
  }

  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> A0(@Nullable RequestBuilder<TranscodeType> thumbRequest) {
    return (GlideRequestBuilder<TranscodeType>) super.A0(thumbRequest);
  }

  /**
   * Also a renamed call rather than an override, so the parent's own name still works unchanged.
   */
  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> withModel(Object model) {
    return (GlideRequestBuilder<TranscodeType>) super.B0(model);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> q(@NonNull DecodeFormat decodeFormat) {
    return (GlideRequestBuilder<TranscodeType>) super.q(decodeFormat);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> J0(@Nullable RequestListener<TranscodeType> requestListener) {
    return (GlideRequestBuilder<TranscodeType>) super.J0(requestListener);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> K0(
      @Nullable Drawable drawable) {
    return (GlideRequestBuilder<TranscodeType>) super.K0(drawable);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> L0(@Nullable Object o) {
    return (GlideRequestBuilder<TranscodeType>) super.L0(o);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> M0(@Nullable String o) {
    return (GlideRequestBuilder<TranscodeType>) super.M0(o);
  }

  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> V() {
    return (GlideRequestBuilder<TranscodeType>) super.V();
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> W() {
    return (GlideRequestBuilder<TranscodeType>) super.W();
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> X() {
    return (GlideRequestBuilder<TranscodeType>) super.X();
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> Y() {
    return (GlideRequestBuilder<TranscodeType>) super.Y();
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> b0(int width, int height) {
    return (GlideRequestBuilder<TranscodeType>) super.b0(width, height);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> c0(@DrawableRes int drawableRes) {
    return (GlideRequestBuilder<TranscodeType>) super.c0(drawableRes);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> d0(
      @Nullable Drawable drawable) {
    return (GlideRequestBuilder<TranscodeType>) super.d0(drawable);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> e0(@NonNull Priority priority) {
    return (GlideRequestBuilder<TranscodeType>) super.e0(priority);
  }

  /**
   * Y ties the value type to the option's type, so a mismatched option and value fail to compile.
   */
  @CheckResult
  @Override
  @NonNull
  public <Y> GlideRequestBuilder<TranscodeType> j0(
      @NonNull Option<Y> option, @NonNull Y value) {
    return (GlideRequestBuilder<TranscodeType>) super.j0(option, value);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> k0(@NonNull Key key) {
    return (GlideRequestBuilder<TranscodeType>) super.k0(key);
  }

  /**
   * The annotation limits sizeMultiplier to 0 through 1 inclusive. Lint checks only constant
   * arguments, so values computed at runtime are not checked here.
   */
  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> l0(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
    return (GlideRequestBuilder<TranscodeType>) super.l0(sizeMultiplier);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> m0(boolean skipMemoryCache) {
    return (GlideRequestBuilder<TranscodeType>) super.m0(skipMemoryCache);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> P0(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
    return (GlideRequestBuilder<TranscodeType>) super.P0(thumbnailRequest);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> p0(@NonNull Transformation<Bitmap> transformation) {
    return (GlideRequestBuilder<TranscodeType>) super.p0(transformation);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> transformAll(@NonNull Transformation<Bitmap>... transformations) {
    return (GlideRequestBuilder<TranscodeType>) super.r0(transformations);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> s0(boolean isTransformationRequired) {
    return (GlideRequestBuilder<TranscodeType>) super.s0(isTransformationRequired);
  }
}
