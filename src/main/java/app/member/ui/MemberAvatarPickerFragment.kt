/*
 * Shows a grid of member avatars to choose from. It gets the MembersViewModel scoped to the
 * activity, observes that view model's filtered icon state to fill the adapter and toggle a
 * progress bar, and on a tap writes the chosen icon back to the view model and pops itself off the
 * back stack. Injection runs in onCreateView, so translator is set before onViewCreated uses it.
 */
package app.member.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.layout.SpacingItemDecoration
import javax.inject.Inject
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import translations.Translator

class MemberAvatarPickerFragment : Fragment() {

    @Inject
    lateinit var translator: Translator
    private lateinit var viewModel: MembersViewModel

    /**
     * The chosen icon is stored and the initial-avatar flag is cleared on the shared view model
     * before popping, so the screen underneath can read the choice when it comes back.
     */
    private val adapter = MembersAdapter(object : MembersAdapter.OnMemberClickListener {
        override fun onMemberSelected(memberIcon: MemberIcon) {
            viewModel.setChosenAvatar(memberIcon)
            viewModel.setInitialAvatar(false)
            parentFragmentManager.popBackStack()
        }
    })

    companion object {
        val TAG = MemberAvatarPickerFragment::class.simpleName

        // Replacing the container's content and adding the transaction to the back stack under TAG
        // means both back navigation and popBackStack bring back the screen that was there before.
        @JvmStatic
        fun show(fm: FragmentManager, @IdRes containerIdRes: Int) {
            val transaction = fm.beginTransaction()

            transaction.replace(containerIdRes, MemberAvatarPickerFragment(), TAG)
            transaction.addToBackStack(TAG)
            transaction.commit()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This must run before translator is read, which first happens when onViewCreated launches
        // the title lookup.
        ExApplication.appComponent().inject(this)
        return inflater.inflate(R.layout.fragment_member_avatar_picker, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Because the view model is scoped to requireActivity, the picker and the screen that
        // opened it share one MembersViewModel instance, and that is how the chosen avatar gets
        // back.
        viewModel = ViewModelProvider(
            requireActivity(),
            ExApplication.viewModelFactory()
        ).get(MembersViewModel::class.java)

        requireView().findViewById<TopComponentToolbar>(R.id.toolbar)!!.let { toolbar ->
            toolbar.setNavigation(onLeftClick = ::onBackClicked)
            // The title is fetched asynchronously in lifecycleScope, so the lookup is cancelled if
            // the fragment is destroyed before it finishes.
            lifecycleScope.launch {
                toolbar.title = translator.translateArrayAsync("sg.ui.member.avatar")
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.apply {
            // The column count comes from resources, so it can differ between configurations.
            layoutManager = GridLayoutManager(requireContext(), requireContext().resources.getInteger(R.integer.members_span_count))
            addItemDecoration(SpacingItemDecoration(requireContext().resources.getDimensionPixelSize(R.dimen.spaceDouble)))
            adapter = this@MemberAvatarPickerFragment.adapter
        }

        // Observing with viewLifecycleOwner ties the observer to the view, so a recreated view
        // does not collect duplicate observers.
        viewModel.filteredMemberIconsLiveData.observe(viewLifecycleOwner) { viewState ->
            onViewStateChanged(viewState)
        }
    }

    private fun onBackClicked(view: View) {
        parentFragmentManager.popBackStack()
    }

    private fun onViewStateChanged(viewState: ViewState<*>) {
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar)!!.also { progressBar ->
            progressBar.visibility = if (viewState is ViewState.Loading) View.VISIBLE else View.GONE

            if (viewState is ViewState.Populated<*>) {
                // Populated data is cast to a list of MemberIcon without a check. The two error
                // states are only logged and leave the current avatars on screen.
                @Suppress("UNCHECKED_CAST")
                adapter.setAvatars(viewState.data as List<MemberIcon>)
            } else if (viewState is ViewState.NorvatorError) {
                Log.d(TAG, "NorvatorError: ${viewState.norvatorError}")
            } else if (viewState is ViewState.ThrowableError) {
                Log.d(TAG, "ThrowableError: ${viewState.throwable}")
            }
        }
    }
}
