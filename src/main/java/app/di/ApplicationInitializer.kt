/*
 * Static init hook for Java callers; its empty body has no effect.
 */
package app.di

import android.app.Application

object ApplicationInitializer {
  @JvmStatic
  fun init(application: Application) {
  }
}
