/*
 * Keeps one PluginBase, created on first access and shared by all callers.
 */
package app.di

import app.core.PluginBase

object AppSingletons {

  val instance: PluginBase = PluginBase()

}
