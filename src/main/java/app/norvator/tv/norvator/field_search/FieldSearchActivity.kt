/*
 * Opens a screen that runs a search for the VodQuery passed in the launching intent. It shows the
 * search as a bottom component in this activity's content layout. The query text also becomes the
 * action bar title and an analytics parameter. The query is read lazily from the extras once, so
 * every use sees the same object.
 */
package app.norvator.tv.norvator.field_search

import android.os.Bundle
import app.norvator.tv.norvator.model.tvapi.components.BottomComponent
import app.norvator.tv.norvator.model.tvapi.components.SearchComponent
import app.norvator.tv.norvator.model.vod.VodQuery
import base.BaseActivity
import app.base2.ComponentNavigator
import nl.wellaria.vlaanderen.R
import java.util.HashMap

class FieldSearchActivity : BaseActivity() {

  companion object {
    const val EXTRA_QUERY = "extra_query"
  }

  override fun getEventName(): String = "search"
  override fun getEventParams(): Map<String, String>? =
    HashMap<String, String>().apply {
      // Reading searchQuery here resolves the lazy value if it has not been read yet. The
      // launching intent must carry EXTRA_QUERY, because a null extra fails the cast to a non-null
      // VodQuery.
      put("search_query", searchQuery.query)
      intent?.let { intent ->
        intent.extras?.getString("page_id")?.let { put("page_id", it) }
      }
    }

  private val searchQuery by lazy { intent.extras?.getSerializable(EXTRA_QUERY) as VodQuery }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setup()

    contentLayout?.apply {
      // The layout gets the container id before the component is shown into it.
      id = R.id.fragment_container
      with(ComponentNavigator) {
        // SearchComponent takes an empty first argument plus the query text, its label as
        // outputFormat and its assetId. The page_id extra is forwarded for analytics and is null
        // when absent.
        supportFragmentManager.showBottomComponent(
            BottomComponent(searchComponent = SearchComponent("", query = searchQuery.query, outputFormat = searchQuery.label, assetId = searchQuery.assetId)),
            analyticsPageId = intent.extras?.getString("page_id")
        )
      }
    }
  }

  override fun onPostCreate(savedInstanceState: Bundle?) {
    super.onPostCreate(savedInstanceState)
    supportActionBar?.apply {
      setDisplayHomeAsUpEnabled(true)
      setDisplayShowHomeEnabled(false)
      title = searchQuery.query
    }
  }
}
