/*
 * Shows a details item's cast and credits in a full-height bottom sheet, with a title header, a
 * back button and a vertical list. The item travels in the arguments bundle, so a fragment rebuilt
 * through the no-argument constructor still finds it. Dependency injection runs in onViewCreated,
 * and it must finish before the list adapter is built there, because the adapter receives the
 * translator, the locale flow and the feature config. onStart adjusts the sheet's behaviour each
 * time the sheet is shown, and onDestroyView detaches the adapter from the list.
 */
package app.cast.ui2

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.config.FeatureConfig
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import nl.wellaria.vlaanderen.R
import app.prefs2.getTitleOrSeriesTitle
import translation.Translator
import app.ui.imageoverlay.collapse
import app.ui.imageoverlay.limitWidth
import app.ui.imageoverlay.sheetBehavior
import app.ui.imageoverlay.sheetContainer
import app.util.getColorCompat

class CastDialogFragment() : BottomSheetDialogFragment() {

    /**
     * The item is stored in arguments rather than in a field, so it outlives the framework
     * recreating the fragment through the no-argument constructor.
     */
    constructor(model: DetailsItem) : this() {
        arguments = bundleOf(ARG_MODEL to model)
    }

    @Inject
    lateinit var translator: Translator

    @Inject
    lateinit var prefferedLocale: StateFlow<Locale>

    @Inject
    lateinit var flavorConstants: FeatureConfig

    /**
     * Stays null until onViewCreated finds the cast list; kept so onDestroyView can detach the
     * adapter.
     */
    private var recyclerView: RecyclerView? = null
    override fun getTheme(): Int = R.style.BottomSheetTheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.modal_cast_view, container)

    override fun onDestroyView() {
        super.onDestroyView()
        // The view can be destroyed while the fragment instance lives on, so dropping the adapter
        // stops it from being held past its views.
        recyclerView?.adapter = null
    }

    override fun onStart() {
        super.onStart()

        collapse()

        // skipCollapsed is set again on every start, after collapse(), so the sheet does not rest
        // in the collapsed state.
        sheetBehavior?.skipCollapsed = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run before the adapter below reads the lateinit fields, or reading them
        // throws.
        ExApplication.AppComponentAccessor.appComponent().inject(this)

        val color = requireContext().getColorCompat(R.color.barBackground)
        view.background = ColorDrawable(color)

        // Stretches the sheet's container to the parent's full height.
        sheetContainer?.let { container ->
            val params = container.layoutParams as CoordinatorLayout.LayoutParams
            params.height = CoordinatorLayout.LayoutParams.MATCH_PARENT
            container.layoutParams = params
        }

        view.findViewById<View>(R.id.back)!!.setOnClickListener {
            dismiss()
        }

        limitWidth()

        // From API 33 the type-checked getSerializable is used, and older versions cast the result
        // instead. In both cases a missing or mismatched argument returns early, leaving only the
        // background and back button set.
        val model = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getSerializable(ARG_MODEL, DetailsItem::class.java) ?: return
        } else {
            @Suppress("DEPRECATION")
            arguments?.getSerializable(ARG_MODEL) as? DetailsItem ?: return
        }

        // Without cast data the method returns before the title and list are filled.
        val modalCastData = model.modalCastData ?: return

        // Falls back to the plain asset title when no combined title is available
        view.findViewById<TextView>(R.id.title)!!.text =
            model.shortAsset.getTitleOrSeriesTitle() ?: model.shortAsset.title

        // If the layout lacks the list id, recyclerView stays null and no adapter is created.
        recyclerView = view.findViewById<RecyclerView?>(R.id.show_cast_list)?.also {
            it.adapter = DetailsAdapter(translator,model,modalCastData,it.context, prefferedLocale, flavorConstants)
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
            it.visibility = View.VISIBLE
        }
    }

    companion object {
        private const val ARG_MODEL = "model"
    }
}
