/*
 * Gives each subclass activity a view map and forwards every new intent to the app-wide
 * singletons.
 */
package app.core

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.di.AppSingletons
import java.util.LinkedHashMap

/**
 * Base activity handling singleton events dispatch.
 */
abstract class BaseActivity : AppCompatActivity() {
  /**
   * LinkedHashMap keeps views in insertion order.
   */
  val views:MutableMap<Int,View> = LinkedHashMap<Int,View>()
  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Runs after the superclass has handled the intent.
    AppSingletons.instance.onNewIntent(this, intent)
  }
}
