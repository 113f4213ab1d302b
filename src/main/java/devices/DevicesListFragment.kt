/*
 * Shows the connected devices in a list and lets the user remove one after confirming. On view
 * creation it gets the DevicesListViewModel, observes its progress flag and device list, and then
 * builds the adapter. A delete tap comes back through onDeviceDeleteRequested and opens a confirm
 * dialog. On confirmation it asks the view model to remove the device, and the reply refreshes the
 * list through the same model observer.
 */
package devices

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.base.BaseFragment
import app.ui.membericon.DividerItemDecoration2
import app.di3.AppComponent
import app.base2.BackHandler
import app.ui.DataAccessImpl
import app.ui.observeLiveData
import nl.wellaria.vlaanderen.R

class DevicesListFragment : BaseFragment() , BackHandler, DeviceListAdapter.OnDeviceDeleteListener {

    /**
     * Lazy, so the translation is looked up once on the first title request; a null translation
     * becomes an empty title.
     */
    private val title by lazy { translator.translate("sg.ui.devices.connected.title").orEmpty() }

    override fun getTitleText() = title

    override fun usesToolbar(): Boolean {
        // Picks the BackHandler implementation by name, which Kotlin requires when more than one
        // supertype supplies an implementation of the same method.
        return super<BackHandler>.usesToolbar()
    }

    override fun getLayoutResId(): Int = R.layout.devices_list_layout

    override fun getEventName(): String = "connecteddevices_page"

    private lateinit var adapter: DeviceListAdapter
    private lateinit var viewModel: DevicesListViewModel

    override fun onDeviceDeleteRequested(device: DeviceEntry) {
        confirmDelete(device)
    }

    private fun confirmDelete(loggedDevice: DeviceEntry) {
        // A null device name is shown as an empty string, and the click handler ignores which
        // button was pressed.
        DataAccessImpl.confirmRemoveDevice(requireContext(), loggedDevice.name ?: "", DialogInterface.OnClickListener{ dialog, whichButton ->
            viewModel.removeDevice(loggedDevice)
        })
    }

    private fun observeViewModel() {
        observeLiveData(viewModel.progress) {
            val progressView = view!!.findViewById<ContentLoadingProgressBar>(R.id.devices_progress_id)!!
            progressView.visibility = if(it) { View.VISIBLE } else { View.GONE }
        }
        // Uses the lateinit adapter, which exists only after setupRecyclerView has run later in
        // onViewCreated.
        observeLiveData(viewModel.model) {
            adapter.setModel(it)
            adapter.notifyDataSetChanged()
        }
    }

    private fun setupRecyclerView(dp: AppComponent, context: Context) {
        // The current device id is read once here, so rows compare against the id known when the
        // view was created.
        adapter = DeviceListAdapter(listOf(), this, dp.requestsHelper.deviceId)
        view!!.findViewById<RecyclerView>(R.id.devices_recycler)!!.layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.devices_recycler)!!.adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.devices_recycler)!!.addItemDecoration(DividerItemDecoration2(ContextCompat.getDrawable(context, R.drawable.divider_horizontal)!!))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dp = ExApplication.getAppComponent().mediaRouter
        viewModel = ViewModelProvider( this, ExApplication.getViewModelFactory()).get(DevicesListViewModel::class.java)
        observeViewModel()
        setupRecyclerView(dp, view.context)
    }
}
