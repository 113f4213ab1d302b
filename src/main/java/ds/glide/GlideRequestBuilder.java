/*
 * Extends Glide's RequestBuilder so that every chained call keeps returning GlideRequestBuilder
 * instead of the base type. Each override forwards to the superclass method and casts the result,
 * which works because those methods return this builder or a clone of it, both of this runtime
 * class. A few methods put app names on existing Glide calls: three presets for center crop,
 * center inside and circle crop, withModel over error(Object), and withTransformations over the
 * varargs transform. Builders are created by GlideRequestManager.as() and configured by chaining
 * before the request starts.
 */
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

/**
 * TranscodeType is the resource class the request finally delivers, such as Bitmap or Drawable; it
 * is fixed when the builder is created and kept by every chained call.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
  /**
   * Package-private, so only classes in ds.glide, such as GlideRequestManager, can create
   * builders; the transcode class passed here decides the TranscodeType every method returns.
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
  public GlideRequestBuilder<TranscodeType> addListener(
      @Nullable RequestListener<TranscodeType> requestListener) {
    return (GlideRequestBuilder<TranscodeType>) super.addListener(requestListener);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
    return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
  }

  /**
   * Center-crop scales the image to fill the target and trims the overflow, so no empty bands
   * remain but edges may be cut.
   */
  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> applyPrimaryPreset() {
    return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
  }

  /**
   * Center-inside shrinks the image until it fits wholly inside the target, keeping its aspect
   * ratio and never enlarging it.
   */
  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> applySecondaryPreset() {
    return (GlideRequestBuilder<TranscodeType>) super.centerInside();
  }

  /**
   * Circle-crop center-crops the image and masks it to a circle with transparent corners.
   */
  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> applyTertiaryPreset() {
    return (GlideRequestBuilder<TranscodeType>) super.circleCrop();
  }

  /**
   * The copy carries the same settings and can be changed without altering this builder, which
   * matters when one configured builder is reused for several loads.
   */
  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> clone() {
    return (GlideRequestBuilder<TranscodeType>) super.clone();
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
    return (GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> dontAnimate() {
    return (GlideRequestBuilder<TranscodeType>) super.dontAnimate();
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> dontTransform() {
    return (GlideRequestBuilder<TranscodeType>) super.dontTransform();
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy downsampleStrategy) {
    return (GlideRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> error(@Nullable Drawable errorDrawable) {
    return (GlideRequestBuilder<TranscodeType>) super.error(errorDrawable);
  }

  /**
   * Attaches a whole builder as the fallback request that Glide starts when this one fails; unlike
   * the drawable overload it can load another model with its own options.
   */
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> thumbRequest) {
    return (GlideRequestBuilder<TranscodeType>) super.error(thumbRequest);
  }

  /**
   * Forwards to error(Object), so the model becomes the fallback that Glide loads, with a copy of
   * this builder's settings, only after the main request fails; the main model still comes from
   * load().
   */
  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> withModel(Object model) {
    return (GlideRequestBuilder<TranscodeType>) super.error(model);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> format(@NonNull DecodeFormat decodeFormat) {
    return (GlideRequestBuilder<TranscodeType>) super.format(decodeFormat);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
    return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> load(
      @Nullable Drawable drawable) {
    return (GlideRequestBuilder<TranscodeType>) super.load(drawable);
  }

  /**
   * Glide picks the loader from the model's runtime class, so any model type registered with Glide
   * can be passed here.
   */
  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> load(@Nullable Object o) {
    return (GlideRequestBuilder<TranscodeType>) super.load(o);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> load(@Nullable String o) {
    return (GlideRequestBuilder<TranscodeType>) super.load(o);
  }

  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
    return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> optionalCenterInside() {
    return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> optionalCircleCrop() {
    return (GlideRequestBuilder<TranscodeType>) super.optionalCircleCrop();
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> optionalFitCenter() {
    return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> override(int width, int height) {
    return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> placeholder(@DrawableRes int drawableRes) {
    return (GlideRequestBuilder<TranscodeType>) super.placeholder(drawableRes);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> placeholder(
      @Nullable Drawable drawable) {
    return (GlideRequestBuilder<TranscodeType>) super.placeholder(drawable);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
    return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
  }

  @CheckResult
  @Override
  @NonNull
  public <Y> GlideRequestBuilder<TranscodeType> set(
      @NonNull Option<Y> option, @NonNull Y value) {
    return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> signature(@NonNull Key key) {
    return (GlideRequestBuilder<TranscodeType>) super.signature(key);
  }

  /**
   * The multiplier scales the target size within 0 to 1; for example 0.5 on a 200 by 100 target
   * loads at 100 by 50.
   */
  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
    return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
    return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
    return (GlideRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
  }

  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
    return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
  }

  /**
   * Passes all transformations to the varargs transform, which applies them one after another in
   * the order given, each working on the previous result, for example a center crop followed by
   * rounded corners.
   */
  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> withTransformations(@NonNull Transformation<Bitmap>... transformations) {
    return (GlideRequestBuilder<TranscodeType>) super.transform(transformations);
  }

  /**
   * True runs the load on Glide's animation thread pool instead of its source pool.
   */
  @CheckResult
  @Override
  @NonNull
  public GlideRequestBuilder<TranscodeType> useAnimationPool(boolean isTransformationRequired) {
    return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(isTransformationRequired);
  }
}
