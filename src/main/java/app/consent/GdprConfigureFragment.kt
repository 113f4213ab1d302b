/*
 * Shows consent rows from ConsentViewModel in a RecyclerView and passes row selections and back
 * clicks to the host when it implements ConsentHandler. Setup injects dependencies before the
 * title is loaded through the translator in a coroutine. The back icon comes from the newInstance
 * argument, and the title's end margin is matched to the icon width after the toolbar is laid out.
 */
package app.consent

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.di3.TranslationService
import app.ui.ViewModelFactoryProvider2
import app.ui.membericon.DividerItemDecoration2
import app.ui.startup.ConsentHandler
import evnevan.GdprCallback
import evnevan.GdprDetailedRowViewHolder
import evnevan.EvneVanAdapter
import javax.inject.Inject
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import tv.norvator.norvator_components.FontImageView

class GdprConfigureFragment : Fragment(R.layout.fragment_gdpr_configure_overview), GdprCallback {

    /**
     * Set only while attached, and only if the host context implements ConsentHandler; while it is
     * null, selections and close clicks do nothing.
     */
    private var navigator: ConsentHandler? = null
    private val viewModel: ConsentViewModel by viewModels(factoryProducer = ViewModelFactoryProvider2)
    /**
     * Created with the fragment rather than the view, so the same adapter is attached again if the
     * view is recreated.
     */
    private val adapter = EvneVanAdapter(this)

    /**
     * Filled by the inject call at the start of onViewCreated, which runs before the title
     * coroutine reads it; reading it earlier throws because it is lateinit.
     */
    @Inject
    lateinit var translator: TranslationService

    override fun onConsentSelected(consentId: String) {
        navigator?.acceptConsent(consentId)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        navigator = context as? ConsentHandler
    }

    override fun onDetach() {
        super.onDetach()
        navigator = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ExApplication.AppComponentAccessor.getAppComponent().inject(this)
        super.onViewCreated(view, savedInstanceState)
        val rv: RecyclerView = requireView().findViewById(R.id.recyclerView)!!
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter

        val recyclerViewDecoration = DividerItemDecoration2(view.context).apply {
            getAppliedViewHolders().addAll(listOf(GdprDetailedRowViewHolder::class.java))
            setLeftMargin(view.context.resources.getDimensionPixelSize(R.dimen.default_content_margin))
            setDrawLastItemDivider(true)
        }
        rv.addItemDecoration(recyclerViewDecoration)


        // Launched in the fragment's lifecycleScope; the title text is set only after
        // translateArrayAsync returns.
        lifecycleScope.launch {
            this@GdprConfigureFragment.requireView().findViewById<AppCompatTextView>(R.id.title)!!.text =
                this@GdprConfigureFragment.translator.translateArrayAsync("sg.ui.consent")
        }

        // Without the argument the icon is not redrawn, but the close click listener below is
        // still set.
        arguments?.getString(kBackButton)?.let {
            requireView().findViewById<FontImageView>(R.id.back)!!.drawFontIcon(it)
        }
        requireView().findViewById<FontImageView>(R.id.back)!!.setOnClickListener {
            navigator?.close()
        }

        // The title margin depends on the back icon's width, so it is set once the toolbar is laid out.
        val toolbar = requireView().findViewById<ConstraintLayout>(R.id.toolbar)!!
        // The icon width is only meaningful after layout: before it the width is 0, so marginEnd
        // would become 0 instead of, say, a 48px icon width.
        if (ViewCompat.isLaidOut(toolbar) && !toolbar.isLayoutRequested) {
            updateTitleMargin()
        } else {
            toolbar.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first so the margin is computed once, on the first layout; later
                    // size changes of the icon are not followed.
                    view.removeOnLayoutChangeListener(this)
                    updateTitleMargin()
                }
            })
        }

        // Bound to the view's lifecycle, so updates stop when the view is destroyed; each emitted
        // list is handed to the adapter.
        viewModel.items.observe(viewLifecycleOwner) {
            adapter.setItems(it)
        }
    }

    private fun updateTitleMargin() {
        val title: AppCompatTextView = requireView().findViewById(R.id.title)!!
        val params = title.layoutParams as ViewGroup.MarginLayoutParams
        val icon: FontImageView = requireView().findViewById(R.id.back)!!
        params.marginEnd = icon.width
        title.layoutParams = params
    }

    companion object {
        private const val kBackButton = "backButton"

        /**
         * The back icon text goes into arguments so it is still available when the system
         * recreates the fragment.
         */
        fun newInstance(backButton: String): GdprConfigureFragment {
            return GdprConfigureFragment().apply {
                arguments = bundleOf(
                    kBackButton to backButton
                )
            }
        }
    }
}
