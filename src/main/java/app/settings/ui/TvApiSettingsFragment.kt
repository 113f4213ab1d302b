package app.settings.ui

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import decoration.SpacingItemDecoration
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import labels.tagCurrentPackages
import app.translation.LanguageDialogFragment
import app.packages.ui.PackagesAdapter
import ui.ViewHelper
import app.util.space
import util.getSpaceDouble
import util.isPhone

class TvApiSettingsFragment : Fragment(R.layout.fragment_tvapi_settings) {
    private val viewModel: SettingsViewModel by viewModels()
    private var packagesAdapter: PackagesAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context

        // Collection is tied to the view lifecycle, so it stops when the view is destroyed and
        // requireView() is only reached while a view exists.
        viewModel.messages
            .onEach { ViewHelper.showMessage(requireView(), it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.badgeCount
            .onEach { updateBadgesAsync(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.introductionPageVisible
            .onEach {
                // The item shows only when the setting enables it and the latest emitted value is
                // true.
                view.findViewById<SettingsItemView>(R.id.introduction_page)!!.isVisible =
                    getSettings().isIntroductionPageEnabled() && it
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        val consentItem = view.findViewById<SettingsItemView>(R.id.introduction_page)!!
        viewLifecycleOwner.lifecycleScope.launch {
            consentItem.title = translator.translateAsync("sg.ui.consent")
        }

        val languagesModel = tagCurrent(online?.languages?.getModel())
        // Without a languages model the language item gets no click listener.
        if (languagesModel != null) {
            view.findViewById<SettingsItemView>(R.id.language)?.setOnClickListener {
                LanguageDialogFragment(languagesModel).show(parentFragmentManager, null)
            }
        }

        combine(
            viewModel.subscriptionPackages,
            languageModelStateFlow.mapNotNull { it?.languageCode },
        ) { packages, language -> packages to language }
            .onEach { (packages, language) ->
                val assetLabelsRules = viewModel.getAssetLabelsRules()
                // Rebuilt on every emission of either packages or language; the reference is kept
                // so the language collector below can reach the current adapter.
                packagesAdapter = PackagesAdapter(tagCurrentPackages(packages, assetLabelsRules), language, packagesClickListener)
                view.findViewById<RecyclerView>(R.id.packages_list)!!.apply {
                    adapter = packagesAdapter
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    // Left spacing applies on phones only and is zero elsewhere.
                    val itemDecoration = SpacingItemDecoration(
                        left = if (isPhone(context)) context.getSpaceDouble() else 0,
                        bottom = context.space(),
                    )
                    setHasFixedSize(true)
                    // Drop decorations added by earlier emissions before adding the new one
                    while (itemDecorationCount > 0) {
                        removeItemDecorationAt(0)
                    }
                    addItemDecoration(itemDecoration)
                    visibility = View.VISIBLE
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        languageModelStateFlow
            .mapNotNull { it?.languageCode }
            .onEach { languageCode ->
                val assetLabelsRules = viewModel.getAssetLabelsRules()
                // Null until the combined flow has emitted once, so earlier language codes are
                // skipped here.
                packagesAdapter?.updateLanguage(languageCode, assetLabelsRules)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private suspend fun updateBadgesAsync(count: Int) {
        // Returns without updating when the view is gone.
        val context = view?.context ?: return
        // Suspends until the flow emits; the view may be destroyed meanwhile, hence the nullable
        // access below.
        val badgeText = if (isFirebaseAvailableFlow.first()) {
            context.getString(R.string.sg_device_budge, count, 1)
        } else {
            context.getString(R.string.sg_device_budge_no_fa, count, 1)
        }
        view?.findViewById<SettingsItemView>(R.id.profile_settings)?.text = badgeText
    }

}
