/*
 * Shows a bottom sheet that lists the actions for one asset. The secondary constructor packs the
 * action list and the asset into the fragment arguments. onViewCreated reads them back, shows the
 * asset title and hands the list to an ActionsAdapter. Picking an action publishes it as a
 * fragment result under req_action_type and then dismisses the sheet, so callers get the choice
 * through the fragment result API.
 */
package app.details.actions

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.tvapi.details.view.DetailsActionView.ActionItem
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.config.FeatureConfig
import app.ui.imageoverlay.collapse
import app.ui.imageoverlay.limitWidth
import nl.wellaria.vlaanderen.R
import app.di3.TranslationService
import java.io.Serializable

/**
 * The services are plain constructor fields; the actions and asset reach the sheet only through
 * arguments.
 */
class ActionsBottomSheet(
    private val translator: TranslationService,
    private val flavorConstants: FeatureConfig
) : BottomSheetDialogFragment() {

    constructor(
        translator: TranslationService,
        flavorConstants: FeatureConfig,
        actions: List<ActionItem>,
        asset: ShortAsset
    ) : this(translator, flavorConstants) {
        // bundleOf stores both values under the two companion keys, and onViewCreated reads them
        // back with those same keys.
        arguments = bundleOf(ACTIONS_TYPES to actions, ACTION_TYPE_ASSET to asset)
    }

    private var recyclerView: RecyclerView? = null
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Sends the selected action as a fragment result and closes the sheet
     */
    private val callback: ActionsAdapter.ActionClickListener =
        ActionsAdapter.ActionClickListener { action ->
            setFragmentResult(
                "req_action_type",
                bundleOf("result_action_type" to action)
            )
            dismiss()
        }

    fun clearViews() {
        viewCache.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.actions_fragment_layout, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter drops the RecyclerView's reference to it, and through it to the
        // callback, once the view is destroyed.
        recyclerView?.adapter = null
        clearViews()
    }

    override fun onStart() {
        super.onStart()
        this.collapse()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // From API 33 the typed getSerializable overload is used and older versions use the
        // untyped call; in both cases a missing or non-list value yields null.
        val actions = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arguments?.getSerializable(
            ACTIONS_TYPES,
            Serializable::class.java
        ) else arguments?.getSerializable(ACTIONS_TYPES)) as? List<*>

        val asset = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arguments?.getSerializable(
            ACTION_TYPE_ASSET,
            ShortAsset::class.java
        ) else arguments?.getSerializable(ACTION_TYPE_ASSET) as? ShortAsset

        view.findViewById<View>(R.id.close)!!.setOnClickListener {
            this.dismiss()
        }

        val title = view.findViewById<TextView>(R.id.title)!!
        // With no asset the title is left empty.
        title.text = asset?.title ?: ""

        this.limitWidth()

        // A null or empty action list closes the sheet right away.
        if (actions.isNullOrEmpty()) {
            this@ActionsBottomSheet.dismiss()
        }

        recyclerView = view.findViewById(R.id.recycler_view)
        // The unchecked cast relies on the list having been stored as ActionItems by the secondary
        // constructor.
        if (actions != null && recyclerView != null) {
            recyclerView?.adapter =
                ActionsAdapter(translator, flavorConstants, actions as List<ActionItem>, callback)
        }
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetTheme
    }

    companion object {
        private const val ACTIONS_TYPES = "action_types"
        private const val ACTION_TYPE_ASSET = "action_type_asset"
    }

}
