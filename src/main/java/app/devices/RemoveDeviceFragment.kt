/*
 * Shows the list of devices from a RemoveDeviceModel and lets the user pick one to remove. The
 * model arrives in the fragment arguments; the view model sorts its devices and emits them on a
 * flow that the list adapter collects. A delete tap opens a confirmation, and accepting it posts
 * the device id as a fragment result under "req_remove_device" and pops this fragment off the back
 * stack.
 */
package app.devices

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi_login.device.RemoveDeviceModel
import app.ui.DataAccessImpl
import app.ui.FragmentProvider
import app.ui.ViewModelFactoryProvider2
import app.ui.ViewModelStoreProvider
import app.ui.imageoverlay.setTextOrHide
import devices.DeviceListAdapter
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import tv.norvator.norvator_components.FontImageView

class RemoveDeviceFragment() : Fragment(R.layout.login_activity_layout) {

    // The model is handed over through the fragment arguments
    constructor(model: RemoveDeviceModel) : this() {
        // Keeping the model in the arguments rather than a field lets it survive recreation, which
        // goes through the no-argument constructor.
        arguments = bundleOf(MODEL_KEY to model)
    }

    private val viewModel: RemoveDeviceViewModel by createViewModelLazy(
        RemoveDeviceViewModel::class,
        ViewModelStoreProvider(FragmentProvider(this)),
        factoryProducer = ViewModelFactoryProvider2
    )

    private val onItemClick = object : DeviceListAdapter.OnDeviceDeleteListener {
        override fun onDeviceDeleteRequested(device: DeviceEntry) {
            showRemoveConfirmation(device)
        }
    }

    companion object {
        private const val MODEL_KEY = "model_key"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fails here if the fragment was built without the model constructor, since a missing key
        // cannot be cast to the non-null type.
        val model = requireArguments().getSerializable(MODEL_KEY) as RemoveDeviceModel

        view.findViewById<View>(R.id.devices_to_remove_container)!!.visibility = View.VISIBLE

        view.findViewById<TextView>(R.id.toolbar_title)!!.text = viewModel.translate("sg.ui.devices.connected.title")
        view.findViewById<FontImageView>(R.id.toolbar_icon)!!.setOnClickListener { requireActivity().onBackPressed() }

        lifecycleScope.launch {
            val titleView = view.findViewById<TextView>(R.id.login_title_text)!!
            // refreshDevices only launches its work and returns at once, so the title is set
            // without waiting for the sorted list.
            bindTitle(model, titleView)
        }

        val currentDeviceId = model.currentDeviceId
        val listView = view.findViewById<RecyclerView>(R.id.listDevices)!!
        setupDeviceList(currentDeviceId, listView)
    }

    private suspend fun bindTitle(model: RemoveDeviceModel, title: TextView) {
        viewModel.refreshDevices(model)
        title.setTextOrHide(model.label?.let { viewModel.translateArrayAsync(it, *emptyArray<Any?>()) })
    }

    private fun setupDeviceList(currentDeviceId: String?, listView: RecyclerView) {
        // The adapter starts empty and is filled from the devices flow; currentDeviceId is passed
        // so the adapter can tell the current device apart from the others.
        val deviceListAdapter = DeviceListAdapter(model = mutableListOf(), callback = onItemClick, currentDeviceId = currentDeviceId)
        listView.adapter = deviceListAdapter

        val devices = viewModel.devices
        // Collection is suspended while the view is not resumed; the flow's replay of one hands
        // over the latest list when it starts again.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            devices.collect { list ->
                deviceListAdapter.setModel(list)
                deviceListAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun showRemoveConfirmation(device: DeviceEntry) {
        // A device with no name gives an empty string to the confirmation dialog.
        DataAccessImpl.confirmRemoveDevice(requireContext(), device.name ?: "") { _, _ ->
            setFragmentResult("req_remove_device", bundleOf("result_key" to device.id))
            parentFragmentManager.popBackStack()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
