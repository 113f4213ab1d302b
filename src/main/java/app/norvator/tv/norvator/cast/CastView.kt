/*
 * The view inflates its layout, injects its controllers and starts with the sheet hidden. attach
 * registers it as the cast controller's PlaybackListener and follows the cast-state LiveData.
 * Controller callbacks come in by three paths: asset lists refill the local list and the pager
 * adapter together, single assets update the title, binder and pager position, and show, hide and
 * disconnect callbacks go through showCast. Page swipes, the stop button and the device button
 * call back into the controller or the binder.
 */
package app.norvator.tv.norvator.cast

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2
import app.cast.CastDeviceViewHolder
import app.cast.CastState
import app.cast.CastViewModel
import app.cast.ui.CarouselPageTransformer
import app.cast.ui.CastAssetAdapter
import app.cast.ui.CastViewController
import app.cast.ui.setStateAndNotify
import app.di3.TranslationService
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.models.listeners.RequestActions
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import app.showcase.buildFont
import com.google.android.material.bottomsheet.BottomSheetBehavior
import javax.inject.Inject
import nl.wellaria.vlaanderen.R
import player.AssetItemBinder
import player.PlaybackListener

/** Cast mini-controller: a bottom sheet shown while casting, expandable to the asset carousel. */
class CastView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CoordinatorLayout(context, attrs), PlaybackListener {

    @Inject
    lateinit var castController: CastViewController

    @Inject
    lateinit var castDeviceController: CastViewModel

    @Inject
    lateinit var translator: TranslationService

    private val sheet: View
    private val behavior: NoStateBottomSheetBehavior<View>
    private val titleView: TextView
    private val pager: ViewPager2
    private val adapter: CastAssetAdapter
    /**
     * Mirrors the list last given to the adapter, so a pager position maps to the same CastAsset
     * here.
     */
    private val assets = ArrayList<CastAsset>()
    /**
     * Null until attach, so the device button and asset binding do nothing before then.
     */
    private var binder: AssetItemBinder? = null

    /**
     * The state showCast last applied. It starts false to match the sheet that init hides.
     */
    var castVisible = false
        private set

    val peekHeight: Int
        get() = behavior.peekHeight

    init {
        LayoutInflater.from(context).inflate(R.layout.view_cast, this, true)
        ExApplication.appComponent().inject(this)
        sheet = findViewById(R.id.cast_sheet)!!
        // The layout must declare NoStateBottomSheetBehavior on the sheet, or this cast throws
        // ClassCastException while the view is built.
        @Suppress("UNCHECKED_CAST")
        behavior = BottomSheetBehavior.from(sheet) as NoStateBottomSheetBehavior<View>
        behavior.isHideable = true
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
        titleView = findViewById(R.id.cast_title)!!
        pager = findViewById(R.id.cast_pager)!!
        // A click on a carousel item moves the pager there, and onPageSelected below then reports
        // that item to the controller.
        adapter = CastAssetAdapter { pager.currentItem = it }
        pager.adapter = adapter
        pager.setPageTransformer(CarouselPageTransformer(context))
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // getOrNull returns null for a position that assets lacks, such as any position
                // while the list is empty, so no call is made.
                assets.getOrNull(position)?.let { castController.onPageSelected(it) }
            }
        })
        findViewById<TextView>(R.id.cast_stop_button)!!.apply {
            // The bundled string is used when the translation service has no text for the key.
            text = translator.translate("sg.ui.castmenu.stop_casting") ?: context.getString(R.string.cast_stop)
            setOnClickListener { castController.stopCasting() }
        }
        titleView.setOnClickListener { behavior.setStateAndNotify(sheet, BottomSheetBehavior.STATE_EXPANDED) }
        // The device button opens the host's device chooser (its binder's setupView).
        findViewById<ImageView>(R.id.cast_devices_button)!!.apply {
            setImageDrawable(buildFont(context, CastDeviceViewHolder.ICON_CHROMECAST))
            setOnClickListener { binder?.setupView(it) }
        }
    }

    /** Binds to [activity]'s lifecycle and reports assets to [binder]. */
    fun attach(activity: AppCompatActivity, binder: AssetItemBinder) {
        this.binder = binder
        castController.setCallback(this)
        // The activity owns the observation, so updates stop once it is destroyed. Any state other
        // than STATE_CASTING hides the sheet.
        castController.getCastState().observe(activity) { showCast(it == CastState.STATE_CASTING) }
    }

    /** As [attach], also forwarding the sheet's slide offset to [onSlide]. */
    fun attachCallbacks(activity: AppCompatActivity, binder: AssetItemBinder, onSlide: (Float) -> Unit) {
        attach(activity, binder)
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) binder.onRecycle()
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) = onSlide(slideOffset)
        })
    }

    fun addBottomSheetCallback(callback: BottomSheetBehavior.BottomSheetCallback) =
        behavior.addBottomSheetCallback(callback)

    fun isExpanded() = behavior.state == BottomSheetBehavior.STATE_EXPANDED

    fun isCastShown() = castVisible

    fun collapse() = behavior.setStateAndNotify(sheet, BottomSheetBehavior.STATE_COLLAPSED)

    private fun showCast(show: Boolean) {
        // A repeated value returns here, so onResume and the sheet change run once per change. For
        // example, showCast(true) twice resumes the controller once.
        if (show == castVisible) return
        castVisible = show
        if (show) castController.onResume()
        // Out of sight (not only slid away) while nothing casts.
        sheet.isVisible = show
        behavior.setStateAndNotify(sheet, if (show) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_HIDDEN)
    }

    private fun showAsset(castAsset: CastAsset) {
        titleView.text = castAsset.asset.title
        binder?.bindAsset(castAsset)
        val index = assets.indexOfFirst { it.asset.id == castAsset.asset.id }
        // An asset missing from the list (index -1), or one already shown, leaves the pager alone.
        // Otherwise it jumps there without animation, and onPageSelected reports the asset back to
        // the controller.
        if (index >= 0 && index != pager.currentItem) pager.setCurrentItem(index, false)
    }

    private fun showAssets(castAsset: CastAsset, complexAssetList: ArrayList<CastAsset>) {
        // assets is refilled before the adapter gets the list, so that page callbacks find
        // matching entries.
        assets.clear()
        assets.addAll(complexAssetList)
        adapter.submitAssets(complexAssetList)
        showAsset(castAsset)
    }

    override fun onPlayerPrepared() = Unit

    override fun onStartingPointSelected(startingPoint: PlayerStartingPoint) = Unit

    override fun onPlayingChanged(isPlaying: Boolean) = Unit

    override fun onRequestAction(requestActions: RequestActions) = requestActions.doAfterCancel()

    override fun onAssetListLoaded(castAsset: CastAsset, complexAssetList: ArrayList<CastAsset>) =
        showAssets(castAsset, complexAssetList)

    override fun onActiveTracksChanged(activeTracksIds: LongArray) = Unit

    override fun onAssetError(asset: ShortAsset, response: GenericErrorResponse?) {
        // A server message, when there is one, takes the title's place.
        titleView.text = response?.message ?: asset.title
    }

    /**
     * The controller's show and hide requests share the same guard as the cast-state observer.
     */
    override fun onShowControls(shouldShow: Boolean) = showCast(shouldShow)

    override fun onPlaybackFinished() = Unit

    override fun onCastAssetSelected(castAsset: CastAsset) =
        showAssets(castAsset, arrayListOf(castAsset))

    override fun onCastDisconnected() = showCast(false)

    override fun updateUIWithoutViewPager(castAsset: CastAsset, updateAsset: Boolean) {
        titleView.text = castAsset.asset.title
        // The title always changes, but the binder gets the asset only when updateAsset is true.
        if (updateAsset) binder?.bindAsset(castAsset)
    }

    override fun onComplexAssetUpdated(castAsset: CastAsset, complexAssetList: ArrayList<CastAsset>) =
        showAssets(castAsset, complexAssetList)

    override fun onAssetUpdated(castAsset: CastAsset) = showAsset(castAsset)
}
