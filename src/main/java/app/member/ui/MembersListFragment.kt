/*
 * Shows the member list in a grid where the user can pick a member, which finishes the activity
 * with that id, open the add or edit screen, or toggle whether member choice is enabled. State
 * comes from a view model scoped to the activity. Its mode drives the layout through an observer,
 * and its view-state flow drives binding, the progress bar and error exits. onCreateView must
 * inject the fields before onViewCreated reads them. onViewCreated wires the views, the adapter
 * callback and both observers, and onDestroyView detaches the adapter.
 */
package app.member.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.actions.AnalyticsTracker
import app.di3.Translator
import app.layout.SpacingItemDecoration
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.members.MemberAdapterModel
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.ui.AppComponentHolder
import app.ui.ViewModelFactoryProvider
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R

class MembersListFragment : Fragment() {

    @Inject
    lateinit var translator: Translator

    @Inject
    lateinit var sharedPrefs: UserPreferences

    /**
     * Scoped to the activity rather than the fragment, so the instance outlives this fragment
     * being replaced and is shared with any fragment of the same activity that uses the activity
     * as owner.
     */
    private val viewModel by viewModels<MembersViewModel>(ownerProducer = { requireActivity() }, factoryProducer = { ViewModelFactoryProvider() })

    /**
     * Looked up again on every access; the adapter callbacks use it only for tracking calls.
     */
    private val membersRepository: AnalyticsTracker
        get() = AppComponentHolder.getApiComponent()

    // Checks the lowest bit of the current mode value.
    private val isEditMode: Boolean
        get() = viewModel.getMode().value and 1 != 1

    /**
     * Shared by every adapter built in onViewCreated; updateEditLayout rewrites its editMode flag,
     * so it always reflects the latest layout.
     */
    private val adapterCallback = object : MemberAdapter.Callback() {
        override fun onAddMemberClick() {
            // Clears any member left from an earlier edit before the editor opens, so the shared
            // view model holds null for this add request.
            viewModel.setMemberToEdit(null)
            membersRepository.trackSessionEnded()
            MemberEditFragment.show2(parentFragmentManager, R.id.fragment_container)
        }

        override fun onMemberEdit(member: Member, sharedAvatar: View, sharedEdit: View) {
            viewModel.setMemberToEdit(member)
            membersRepository.trackLogout()
            MemberEditFragment.show2(parentFragmentManager, R.id.fragment_container, sharedAvatar, sharedEdit)
        }

        override fun onMemberSelected(id: String) {
            membersRepository.trackEpgOpened()
            setResultAndFinish(id)
        }
    }

    /**
     * editMode is true when the mode's lowest bit is set (mode 1 or 3), which shows the toolbar
     * and hides the logo, the display switch and its subtitle. Mode 0 or 2 does the reverse. The
     * adapter gets the new flag through adapterCallback before updateItems(true) is called.
     */
    private fun updateEditLayout(adapter: MemberAdapter, layoutManager: GridLayoutManager) {
        val editMode = !isEditMode
        adapterCallback.editMode = editMode
        adapter.updateItems(true)

        requireView().apply {
            val show: View = if (editMode) findViewById<TopComponentToolbar>(R.id.toolbar)!! else findViewById<ImageView>(R.id.logo)!!
            val hide: View = if (!editMode) findViewById<TopComponentToolbar>(R.id.toolbar)!! else findViewById<ImageView>(R.id.logo)!!
            crossFade(show, hide)

            // Scroll back to the top of the list.
            layoutManager.scrollToPositionWithOffset(0, 0)

            findViewById<ConstraintLayout>(R.id.display_switch_container)!!.visibility = if (editMode) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.display_switch_subtitle)!!.visibility = if (editMode) View.GONE else View.VISIBLE
        }
    }

    /**
     * Runs as two sequential 150 ms steps, about 300 ms in total: hide fades out first, and only
     * its end action starts fading show in, so the two never overlap.
     */
    private fun crossFade(show: View, hide: View) {
        hide.animate()
            .alpha(0f)
            .setInterpolator(FastOutSlowInInterpolator())
            .setDuration(150)
            .withEndAction { finishCrossFade(hide, show) }
    }

    private fun finishCrossFade(hide: View, show: View) {
        hide.visibility = View.GONE

        // Setting alpha to 0 before making the view visible avoids a frame at full opacity. It
        // also resets the alpha of 0 left on a view that an earlier cross-fade hid.
        show.alpha = 0f
        show.visibility = View.VISIBLE
        show.animate().alpha(1f).setInterpolator(FastOutSlowInInterpolator()).setDuration(150)
    }

    /**
     * The observed mode is ignored; updateEditLayout reads the mode from the view model again.
     */
    private fun onEditModeChanged(adapter: MemberAdapter, layoutManager: GridLayoutManager, mode: Int?) {
        updateEditLayout(adapter, layoutManager)
    }

    private fun bindModel(adapter: MemberAdapter, layoutManager: GridLayoutManager, model: MemberAdapterModel) {
        adapter.bindModel(model)
        // The span count is set only once a populated model arrives; until then the grid keeps the
        // single span it was created with.
        layoutManager.spanCount = requireContext().resources.getInteger(R.integer.members_span_count)
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    private fun onEditSwitchChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        sharedPrefs.setMembersChoiceEnabled(isChecked)
    }

    private fun setResultAndFinish(memberId: String) {
        // The chosen id is handed to the activity before finish() is called.
        requireActivity().apply {
            setMemberResult(memberId)
            finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Injection has to come before onViewCreated, which reads translator and sharedPrefs;
        // reading those lateinit fields first would throw.
        ExApplication.appComponent().inject(this)
        return inflater.inflate(R.layout.fragment_members, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view still exists here, so requireView() succeeds. Clearing the adapter drops the
        // RecyclerView's link to an adapter that holds adapterCallback, which references this
        // fragment.
        requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Snapshot of the mode when the view is built; later changes reach the layout only through
        // the mode observer.
        val isEditMode = isEditMode
        requireView().findViewById<TopComponentToolbar>(R.id.toolbar)!!.apply {
            visibility = if (isEditMode) View.GONE else View.VISIBLE
        }
        requireView().findViewById<ConstraintLayout>(R.id.logo_layout)!!.apply {
            visibility = if (isEditMode) View.VISIBLE else View.GONE
        }

        requireView().findViewById<TopComponentToolbar>(R.id.toolbar)!!.setupNavigation(onClickBack = { onBackClick(it) })
        val adapter = MemberAdapter(callback = adapterCallback)

        requireView().findViewById<SwitchCompat>(R.id.display_switch)!!.apply {
            isChecked = sharedPrefs.isMembersChoiceEnabled()
            setOnCheckedChangeListener { buttonView, isChecked -> onEditSwitchChanged(buttonView, isChecked) }
        }
        // The titles and the adapter are set inside this coroutine, which is bound to the view
        // lifecycle and is cancelled when the view is destroyed. The adapter is attached only
        // after the title call.
        viewLifecycleOwner.lifecycleScope.launch {
            requireView().findViewById<TopComponentToolbar>(R.id.toolbar)!!.setTitle(
                translator.translateArrayAsync(
                    "sg.ui.member.manage"
                )

            )
            requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.apply {
                adapter.updateItems(false)
                this.adapter = adapter
            }
            requireView().findViewById<TextView>(R.id.display_switch_title)!!.text =
                translator.translateArrayAsync("sg.ui.member.choice.enable")
            requireView().findViewById<TextView>(R.id.display_switch_subtitle)!!.text =
                translator.translateArrayAsync("sg.ui.member.choice.desc")

        }

        // Starts with one span; bindModel later replaces it with the resource value.
        val layoutManager = GridLayoutManager(requireContext(), 1)
        requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.apply {
            this.layoutManager = layoutManager
            addItemDecoration(
                SpacingItemDecoration(
                    requireContext().resources.getDimensionPixelSize(R.dimen.spaceTriple)
                )
            )
        }
        // In the isEditMode state the first item fills the whole row. For example, with spanCount
        // 3, position 0 takes 3 spans and every other item takes 1; otherwise every item takes 1.
        // isEditMode is read on each lookup, so it follows mode changes.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                if (position == 0 && this@MembersListFragment.isEditMode) layoutManager.spanCount else 1
        }

        viewModel.getMode().observe(viewLifecycleOwner) { mode -> onEditModeChanged(adapter, layoutManager, mode) }

        val flow: Flow<ViewState<MemberAdapterModel>> = viewModel.memberModelViewState
        // Collection is suspended whenever the view lifecycle drops below resumed, so states are
        // applied only to a resumed screen.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            flow.collect { state: ViewState<MemberAdapterModel> ->
                requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar)!!.visibility = if (state is ViewState.Loading) View.VISIBLE else View.GONE
                // Populated rebinds the adapter, and either error type finishes the activity and
                // logs the cause. Any other state, Loading included, only drives the progress bar
                // set above.
                when (state) {
                    is ViewState.Populated -> bindModel(adapter, layoutManager, state.data)
                    is ViewState.NorvatorError -> {
                        requireActivity().finish()
                        Log.d(TAG, "NorvatorError: ${state.norvatorError}")
                    }
                    is ViewState.ThrowableError -> {
                        requireActivity().finish()
                        Log.d(TAG, "ThrowableError: ${state.throwable}")
                    }
                    else -> {}
                }
            }
        }
    }

    companion object {
        private val TAG = MembersListFragment::class.simpleName
        @JvmStatic
        fun show(fm: FragmentManager, containerIdRes: Int) {
            // Replaces whatever the container holds and commits without adding to the back stack,
            // so a back press does not undo this transaction.
            fm.beginTransaction().replace(containerIdRes, MembersListFragment()).commit()
        }
    }
}
