/*
 * Lets the user pick a PVR variant from a list and restarts the app if the choice has changed when
 * the screen pauses. onCreate builds the presenter over the app's data provider and records the
 * variant selected at entry. It then wires a RecyclerView whose adapter reads from the presenter.
 * The presenter reports changes through notifyDataChanged, which refreshes the adapter.
 */
package app.norvator.tv.norvator.pvr_variant

import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.components.PvrVariant
import app.norvator.tv.norvator.utils.analytics.AnalyticsPage
import nl.wellaria.vlaanderen.R

class PvrVariantActivity : BaseActivity(), AnalyticsPage, PvrVariantView {

    override fun getPageName(): String = "pvr_variant_page"

    lateinit var presenter: PvrVariantPresenter
    lateinit var adapter: PvrVariantAdapter
    private val dataProvider: DataProvider by lazy { ExApplication.dataProvider }

    /**
     * Holds the selection at entry for later comparison; NONE only until onCreate replaces it.
     */
    private var defaultPvrVariant: PvrVariant = PvrVariant.NONE

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_pvr_variant, null, true)

        setContentViewWithTitle(R.string.pvr_variant_label, view)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        presenter = PvrVariantPresenterImpl(this, dataProvider)
        // Must follow presenter creation, since the snapshot is read from it.
        defaultPvrVariant = presenter.selectedVariant()
        setupRecyclerView()
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> true.also {
            finish()
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Runs on every pause, including moving to the background, so a changed choice restarts
        // the app even without pressing Up.
        restartIfVariantChanged()
        super.onPause()
    }

    // A different PVR variant only takes effect after the app is restarted
    private fun restartIfVariantChanged() {
        if (defaultPvrVariant != presenter.selectedVariant()) {
            ExApplication.restartApp()
        }
    }

    override fun notifyDataChanged() {
        // adapter is lateinit and set in setupRecyclerView, so a call before onCreate completes
        // would throw.
        adapter.refresh()
    }

    fun setupRecyclerView() {
        findViewById<RecyclerView>(ViewIds.pvr_chooser_rv).run {
            layoutManager = LinearLayoutManager(this@PvrVariantActivity)
            // Inside run a bare adapter means the RecyclerView's property, so also stores the same
            // instance in this activity's field.
            adapter = PvrVariantAdapter(presenter).also { this@PvrVariantActivity.adapter = it }
        }
    }
}
