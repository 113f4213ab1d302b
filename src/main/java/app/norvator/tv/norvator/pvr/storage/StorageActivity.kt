/*
 * Shows the storage overview screen with a search box, a content view and a circular progress bar.
 * onCreate sets the layout and toolbar, then adds a StorageContentView to data_container and takes
 * over that view's presenter. The search listener then sends each query change and each submit to
 * that presenter. The progress bar is driven from outside through setConverter, setMaxTime and
 * animateTo. setupContentView must run before any query arrives, because storagePresenter is
 * lateinit and reading it earlier throws.
 */
package app.norvator.tv.norvator.pvr.storage

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.SearchView
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.tvapi.view.CastButton
import app.norvator.tv.norvator.tvapi.view.CircleProgressBar
import nl.wellaria.vlaanderen.R

class StorageActivity : BaseActivity() {

    /**
     * Assigned only in setupContentView, from the presenter the content view owns.
     */
    private lateinit var storagePresenter: StoragePresenter<*>

    override fun getPageName() = "pvrstorage_page"

    override fun getCastButton(): CastButton? = findViewById(ViewIds.cast_button)

    private fun setupSearchView() {
        findViewById<SearchView>(ViewIds.search_view)
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Returning true marks the text change as handled, so the SearchView does nothing
                // further with it.
                override fun onQueryTextChange(newText: String) = true.also {
                    storagePresenter.onQueryChanged(newText)
                }

                // Submit sends the same call as typing, so pressing search re-applies the query
                // already shown.
                override fun onQueryTextSubmit(query: String) = true.also {
                    storagePresenter.onQueryChanged(query)
                }
            })
    }

    private fun setupContentView() {
        StorageContentView(this).run {
            // The labels are needed because inside run a bare storagePresenter refers to the
            // content view's own property.
            this@StorageActivity.storagePresenter = this.storagePresenter
            this@StorageActivity.findViewById<ViewGroup>(R.id.data_container).addView(this)
        }
    }

    fun setConverter(converter: (Float) -> String) {
        findViewById<CircleProgressBar>(ViewIds.storage_progress).setValueConverter(converter)
    }

    fun setMaxTime(availableTime: Int) {
        findViewById<CircleProgressBar>(ViewIds.storage_progress).setMaxValue(availableTime)
    }

    fun animateTo(newValue: Int) {
        findViewById<CircleProgressBar>(ViewIds.storage_progress).setValueAndAnimate(newValue)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the setup calls below, since each of them looks up views
        // in it.
        setContentView(getLayoutId())
        title = getString(R.string.npvr_storage_overview)

        setupToolbar()
        setupContentView()
        setupSearchView()
        setupCast()
    }

    override fun getLayoutId(): Int = R.layout.storage_layout

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        // Up closes this screen and returns true so the event is not handled again.
        android.R.id.home -> true.also {
            finish()
        }
        else -> super.onOptionsItemSelected(item)
    }
}
