/*
 * Shows the devices loaded by a presenter as a list grouped under a decoder heading and a smart TV
 * heading, and closes itself once the presenter reports a selection. onCreate builds a
 * DefaultStbSelectionPresenter with this activity as its view, applies the intent extras, shows a
 * progress bar and starts loading. The presenter calls back into showDevices, which fills the
 * list, and into finishSelection, which returns RESULT_OK only if the presenter says the selection
 * changed. Back and toolbar-up only leave the screen when the enableCancel extra is present.
 */
package app.norvator.tv.norvator.stb.selection

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.analytics.tracking.AnalyticsPage
import app.norvator.tv.norvator.common.ui.BaseActivity
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.DeviceType
import app.norvator.tv.norvator.tvapi.view.CastButton
import nl.wellaria.vlaanderen.R

class StbSelectionActivity : BaseActivity(), AnalyticsPage, StbSelectionView {

    companion object {
        private const val ENABLE_CANCEL = "enableCancel"
        /**
         * Callers only need to put this key in the extras; its value is never read, only its
         * presence.
         */
        val enableCancelKey: String
            get() = ENABLE_CANCEL

        /**
         * Read as a Boolean that defaults to true when the extra is missing.
         */
        private const val SHOULD_RECREATE_ACTIVITES_KEY =
                "SHOULD_RECREATE_ACTIVITIES_KEY"
    }

    /**
     * Assigned in onCreate, so reading it before then throws.
     */
    lateinit var presenter: StbSelectionPresenter

    private var cancelEnabled = false

    private var shouldRecreateActivities = true

    private var dp: DataProvider = ExApplication.Companion.dataProvider()

    override val pageName = "selectstb_page"

    /**
     * Activities are recreated before the result is set, so the rest of the app can pick up the
     * new device.
     */
    override fun finishSelection() {
        if (shouldRecreateActivities) {
            ExApplication.Companion.recreateActivities()
        }
        setResult(if (presenter.isSelectionChanged) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
    }

    override fun showDevices(list: List<DeviceEntry>) {
        // The bar is hidden even for an empty list, which leaves the recycler with no adapter and
        // the screen blank.
        findViewById<ContentLoadingProgressBar>(ViewIds.bar)!!.hide()
        if (list.isEmpty()) return
        val items = buildItems(list)
        val adapter = DeviceListAdapter(items, presenter)
        with(findViewById<RecyclerView>(ViewIds.recycler_view)!!) {
            layoutManager = LinearLayoutManager(this@StbSelectionActivity)
            this.adapter = adapter
        }
    }

    /**
     * Devices of any other type are dropped, and each group keeps its input order. For example,
     * two STBs and one CTV give five rows: a header, two STBs, a header, one CTV. Header rows all
     * share the id "label", have no entry and are never selected.
     */
    private fun buildItems(list: List<DeviceEntry>): List<DeviceListItem> {
        val items = arrayListOf<DeviceListItem>()
        val selectedId = presenter.getSelectedDeviceId()

        val stbItems =
            list.filter { it.deviceType == DeviceType.STB }
                .map { DeviceListItem(it.id, it.name, it, it.id == selectedId) }

        val ctvItems =
            list.filter { it.deviceType == DeviceType.CTV }
                .map { DeviceListItem(it.id, it.name, it, it.id == selectedId) }

        if (stbItems.isNotEmpty()) {
            items.add(DeviceListItem("label", getString(R.string.tv_decoders_label), null, false))
            items.addAll(stbItems)
        }
        if (ctvItems.isNotEmpty()) {
            items.add(DeviceListItem("label", getString(R.string.smart_tv_label), null, false))
            items.addAll(ctvItems)
        }
        return items
    }

    override val castButton: CastButton
        get() = findViewById(ViewIds.cast_button)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stb_selection_activity)

        presenter = DefaultStbSelectionPresenter(
            dp,
            this,
            getNavigator(),
            lifecycleScope
        )

        applyExtras(intent.extras)
        // Stays visible until the presenter delivers a device list to showDevices.
        findViewById<ContentLoadingProgressBar>(ViewIds.bar)!!.show()
        presenter.load()

        loadDevices()
    }

    private fun applyExtras(extras: Bundle?) {
        extras ?: return

        if (extras.containsKey(enableCancelKey)) {
            cancelEnabled = true
            val toolbar = findViewById<Toolbar>(ViewIds.toolbar)!!
            toolbar.visibility = View.VISIBLE
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.select_stb)
        }

        // Read whether or not cancelling is enabled.
        shouldRecreateActivities = extras.getBoolean(SHOULD_RECREATE_ACTIVITES_KEY, true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Finishes without calling setResult, so the caller receives the default
            // RESULT_CANCELED.
            android.R.id.home -> {
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onBackPressed() {
        // Without the enableCancel extra, back is swallowed and the user must make a selection.
        if (!cancelEnabled) {
            return
        }
        super.onBackPressed()
    }
}
