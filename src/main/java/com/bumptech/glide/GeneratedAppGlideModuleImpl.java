/*
 * Forwards each of Glide's app-module hooks to one NorvatorGlideModule, which is made once in the
 * constructor, and gives Glide a factory for the request managers it builds. Glide applies builder
 * options and registers components through the calls it makes, and nothing here adds behaviour
 * around those calls.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import app.norvator.tv.norvator.ds.glide.NorvatorGlideModule;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import ds.glide.GlideRequestManager;

/**
 * What Glide's annotation processor writes for the app's module (the build runs no annotation
 * processing): Glide finds it by name, applies NorvatorGlideModule and builds its request managers
 * as GlideRequestManager, which GlideManagers casts to.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final NorvatorGlideModule appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new NorvatorGlideModule();
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    // NorvatorGlideModule decides whether Glide also reads modules that are declared in the
    // manifest.
    return appGlideModule.isManifestParsingEnabled();
  }

  @NonNull
  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    // The set is empty, so Glide excludes no module it discovers.
    return Collections.emptySet();
  }

  @NonNull
  @Override
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    return new RequestManagerRetriever.RequestManagerFactory() {
      @NonNull
      @Override
      public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
          @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        // Each call returns a new GlideRequestManager, so casting one of Glide's managers to that
        // type holds.
        return new GlideRequestManager(glide, lifecycle, treeNode, context);
      }
    };
  }
}
