/*
 * Drives the player's on-screen controls: it renders playback state from a PlayerDataModel,
 * forwards taps to listener callbacks, and hosts a live TV bottom sheet below the controls. bind
 * stores the callbacks, applies the model and wires the listeners. After that, updateProgress is
 * called with each new position to refresh the seek bar, time labels, cue button and commercial
 * badge, while updateEpisode and hidePlaybackIcons replace or blank the shown state. The current
 * model, the drag and expansion flags and the cue state are shared by the touch, bottom-sheet and
 * progress paths, and the sheet's slide offset cross-fades and re-stacks the controls against the
 * sheet.
 */
package app.norvator.tv.norvator.player.ui.controls

import com.github.rubensousa.previewseekbar.PreviewBar
import com.github.rubensousa.previewseekbar.PreviewLoader
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.ui.seekbar.CustomSeekBar
import app.norvator.tv.norvator.model.player.EventTimelineCue
import app.norvator.tv.norvator.model.player.PlayerDataModel
import app.norvator.tv.norvator.model.player.StreamInterval
import app.norvator.tv.norvator.model.player.getCurrentCue
import app.norvator.tv.norvator.model.player.isOnScreenType
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.DownloadAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.VodAsset
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.model.tvapi.pickImageUrl
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.norvator.tv.norvator.tvapi.tv.LiveTvView
import app.prefs2.isRestartAvailable2
import app.cast.CastState
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import app.player.countdown.CommercialCutCalculator
import app.util.getSpaceDouble
import app.showcase.IconSet
import app.showcase.buildFont
import ds.glide.loadImageWithBuilder
import javax.inject.Inject
import kotlin.math.abs
import app.livetv.AdapterType2
import app.livetv.AssetActionListener
import nl.wellaria.vlaanderen.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.player.ControlsListener
import app.player.PlayerControlsCallback
import app.player.PlayerGestureHandler
import app.player4.PlayerListener
import app.player4.PosterImageLoader
import app.progress.ProgressItem
import app.progress.StreamType2
import app.progress.findAtPosition
import app.di3.TranslationService
import tv.norvator.norvator_components.FontImageView
import app.ui.imageoverlay.formatClockTime
import app.ui.imageoverlay.playerDurationText
import app.ui.imageoverlay.setTextOrHide
import util.delayedZero
import app.ui.viewScope
import java.util.concurrent.TimeUnit

class PlayerControlsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * This block must stay above the view properties. Kotlin runs initializers in declaration
     * order, so the layout has to be inflated before the findViewById calls below, and translator
     * has to be injected before liveIcon reads it.
     */
    init {
        inflate(context, R.layout.player_controls, this)
        ExApplication.AppComponentAccessor.appComponent().inject(this)
    }

    @Inject
    lateinit var translator: TranslationService

    /**
     * Each forced lookup fails while the view is being constructed if the layout lacks that id.
     * The nullable ones (cueButton, guideline, trackSelectionImageView, innerControls) are
     * optional, and every use of them goes through a null check.
     */
    private val controlsContainer = findViewById<ConstraintLayout>(R.id.controls_container)!!
    private val channelsContainer = findViewById<ConstraintLayout>(R.id.channels_container)!!
    private val liveTvView = findViewById<LiveTvView>(R.id.live_tv_view)!!
    private val controls = findViewById<ConstraintLayout>(R.id.controls)!!
    private val playPauseIcon = findViewById<FontImageView>(R.id.play_pause_icon)!!
    private val liveIcon = findViewById<MaterialButton>(R.id.live_icon)!!.apply {
        text = translator.translate("sg.ui.action.livetv")
    }
    private val restartIcon = findViewById<FontImageView>(R.id.restart_icon)!!
    private val secForwardIcon = findViewById<FontImageView>(R.id.sec_forward)!!
    private val secBackwardIcon = findViewById<FontImageView>(R.id.sec_backward)!!
    private val previewSeekBar = findViewById<CustomSeekBar>(R.id.exo_progress)!!
    private val imageView = findViewById<ImageView>(R.id.imageView)!!
    private val durationText = findViewById<TextView>(R.id.duration)!!
    private val progressText = findViewById<TextView>(R.id.position)!!
    private val poster = findViewById<ImageView>(R.id.poster)!!
    private val playerToolbarView = findViewById<PlayerToolbarView>(R.id.player_toolbar)!!
    /**
     * BottomSheetBehavior.from is resolved here at construction, so the channels container must
     * already carry the behavior in the inflated layout.
     */
    private val bottomSheetBehavior = BottomSheetBehavior.from(channelsContainer)
    private val liveTvBottomSheet = findViewById<CoordinatorLayout>(R.id.livetv_bottom_sheet)!!
    private var cueButton: MaterialButton? = findViewById(R.id.cue_button)
    private val advertisementButton = findViewById<MaterialButton>(R.id.advertisement_button)!!
    private var guideline: Guideline? = findViewById(R.id.player_guideline)
    private var trackSelectionImageView: FontImageView? =
        findViewById<FontImageView?>(R.id.track_selection_image_view)
    private var innerControls: LinearLayout? = findViewById<LinearLayout>(R.id.inner_controls)

    /**
     * Runs after the properties above, so the views exist. The controls start stacked above the
     * collapsed sheet, which is the same order setBottomSheetHeight restores below a 0.1 offset.
     */
    init {
        controls.elevation = TOP_ELEVATION
        liveTvBottomSheet.elevation = BOTTOM_ELEVATION
        setupLayoutListeners()
    }

    /**
     * Created by setOnToucheListener. Until then, the inactivity timer calls made through it are
     * no-ops.
     */
    private var controlsTouchListener: PlayerGestureHandler? = null

    private var controlItemsCallback: ControlsListener? = null
    private var gestureCallback: PlayerControlsCallback? = null

    /**
     * Set when the gesture handler dismisses the cue button. updateCueButton keeps the button
     * hidden until no cue is active or a cue of another type arrives.
     */
    private var cueButtonDismissed = false
    /**
     * True once the sheet has reached STATE_EXPANDED. While it is set, sliding keeps the controls
     * fully transparent and re-shows them through the callback. It is cleared only when the
     * controls are hidden.
     */
    private var wasExpanded = false
    /**
     * Set by applyPortraitState outside phone portrait to keep the controls transparent while the
     * sheet slides. Cleared when the controls are hidden.
     */
    private var disableControls = false
    /**
     * True while the sheet is slid through the middle band. While set, it stops
     * collapseOnOutsideTouch from collapsing the sheet.
     */
    private var isDragging = false
    /**
     * Inclusive band of slide offsets, from 0 (collapsed) to 1 (expanded), in which a slide counts
     * as a drag. For example, 0.45 counts and 0.7 does not.
     */
    private val halfExpandRange = 0.4f..0.6f

    /**
     * Last cue shown by showCueButton, or null after the button is hidden. isNewCue compares cue
     * types against it.
     */
    private var currentCuePoint: EventTimelineCue? = null

    /**
     * Handed to the gesture handler so that a gesture can dismiss the cue button and check whether
     * it is showing.
     */
    private val cueButtonCallback = object : CueButtonCallback {
        override fun onCueDismissed() {
            cueButtonDismissed = true
            cueButton?.visibility = View.GONE
        }

        override fun isCueButtonVisible(): Boolean = cueButton?.visibility == View.VISIBLE
    }

    /**
     * Model last applied. setAdded, setFavorite and updateEpisode derive copies from it, and every
     * per-position update is skipped while it is null.
     */
    private var currentPlayerDataModel: PlayerDataModel? = null

    private var imagePreviewLoader: PreviewLoader? = null
    private var scrubListener: PreviewBar.OnScrubListener? = null
    /**
     * Set by hidePlaybackIcons and cleared by applyDataModel. In between, setPlaying ignores
     * paused states.
     */
    private var awaitingNewAssetData = false

    /**
     * Seek bar segments built from the model's fast-forward intervals. It is null when the model
     * has none, which turns off both the bar restrictions and the commercial badge.
     */
    private var ffRestrictions: List<ProgressItem>? = ArrayList()

    /**
     * Latest commercial badge update. It is cancelled before each new one, so a stale translation
     * cannot overwrite a newer count.
     */
    private var commercialStatusJob: Job? = null

    interface CueButtonCallback {
        fun onCueDismissed()
        fun isCueButtonVisible(): Boolean
    }

    companion object {
        private const val TOP_ELEVATION = 100f
        private const val BOTTOM_ELEVATION = 1f
        /**
         * How long isDragging stays set after the sheet expands, in milliseconds.
         */
        private const val DRAGGING_HYSTERESIS_IN_MILLIS: Long = 250
    }

    /**
     * Computes the inner controls margins once the live icon, and the track selection icon if
     * present, have valid widths. This happens at once when an icon is already laid out, otherwise
     * from a one-shot layout listener that removes itself. Each icon triggers its own
     * recomputation, so the last one measured sets the final margins.
     */
    private fun setupLayoutListeners() {
        // start to measure views only after rendering so that they have valid measured width for further calculation
        if (innerControls == null) return
        val layoutListenerCallback = { refreshInnerControlsMargins() }

        val liveIcon = this@PlayerControlsView.liveIcon

        if (ViewCompat.isLaidOut(liveIcon) && !liveIcon.isLayoutRequested) {
            layoutListenerCallback()
        } else {
            liveIcon.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int,
                ) {
                    v.removeOnLayoutChangeListener(this)
                    layoutListenerCallback()
                }
            })
        }
        trackSelectionImageView?.apply {
            if (ViewCompat.isLaidOut(this@apply) && !this@apply.isLayoutRequested) {
                layoutListenerCallback()
            } else {
                addOnLayoutChangeListener(object : OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                    ) {
                        v.removeOnLayoutChangeListener(this)
                        layoutListenerCallback()
                    }
                })
            }
        }
    }

    // keeps the inner controls clear of the wider of the live and track selection icons
    private fun refreshInnerControlsMargins() {
        // Gives equal horizontal margins on both sides. For example, a 120 px live icon, an 80 px
        // track icon and a spacing value of 32 px give 152 px on each side; a missing track icon
        // counts as 0 wide.
        val margin = liveIcon.width.coerceAtLeast(trackSelectionImageView?.width ?: 0) + context.getSpaceDouble()
        innerControls?.let {
            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.setMargins(margin, 0, margin, 0)
            // Reassigning layoutParams requests a new layout, which is what makes the changed
            // margins take effect.
            it.layoutParams = layoutParams
        }
    }

    /**
     * Starts the sheet collapsed and listens to it. Every slide updates the fades and the stacking
     * order, and a slide through the middle band marks a drag. Reaching expanded records
     * wasExpanded and holds isDragging for a short while; any other state clears isDragging at
     * once.
     */
    private fun setupBottomSheetCallback(callback: PlayerControlsCallback) {
        bottomSheetBehavior.apply {
            state = BottomSheetBehavior.STATE_COLLAPSED
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    applySlideOffset(slideOffset)
                    if (slideOffset in halfExpandRange) {
                        startDraggingFromSheet(callback)
                    }
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        wasExpanded = true
                        scheduleDragReset()
                    } else {
                        isDragging = false
                    }
                }
            })
        }
    }

    /**
     * Keeps isDragging true for DRAGGING_HYSTERESIS_IN_MILLIS after the sheet expands, so the
     * touch that ended the drag is not treated as an outside touch that collapses the sheet again.
     * Does nothing if no drag was under way.
     */
    private fun scheduleDragReset() {
        if (isDragging) {
            viewScope.launch {
                delayedZero(DRAGGING_HYSTERESIS_IN_MILLIS, TimeUnit.MILLISECONDS).collect {
                    isDragging = false
                }
            }
        }
    }

    /**
     * True when the button is hidden or the cue type changed. While a same-type cue is already
     * showing, this stops updateCueButton from showing it again on every position update.
     */
    private fun shouldShowCueButton(newCue: EventTimelineCue) =
        cueButton?.visibility == View.GONE || isNewCue(newCue)

    /**
     * False when no cue has been shown yet, so the first cue never counts as new.
     */
    private fun isNewCue(newCue: EventTimelineCue) =
        currentCuePoint?.let { it.type != newCue.type } ?: false

    /**
     * Shows the controls again through the callback only if the sheet has been expanded since the
     * controls were last hidden.
     */
    private fun startDraggingFromSheet(callback: PlayerControlsCallback) {
        isDragging = true
        if (wasExpanded) {
            callback.changeControlsVisibility(true, true)
        }
    }

    /**
     * For a channel, both the channel and the current episode (the channel itself when there is no
     * episode) must allow restart. For any other asset, only the episode decides, or the asset
     * when there is no episode.
     */
    private fun isRestartAvailable(data: PlayerDataModel): Boolean {
        val asset = data.asset
        return if (asset is ShortChannel) {
            (asset.isRestartAvailable2 && (data.episode ?: asset).isRestartAvailable2)
        } else {
            (data.episode ?: asset).isRestartAvailable2
        }
    }

    /**
     * Every full refresh goes through here. The model is stored before the per-view updates
     * because updateControlsState reaches setupPlayPauseIcon, which reads currentPlayerDataModel.
     */
    private fun applyDataModel(data: PlayerDataModel) {
        awaitingNewAssetData = false
        currentPlayerDataModel = data
        updateProgressViews(data)
        setUpPoster(data.asset)
        updateControlsState(data)
        playerToolbarView.bind(data)
        updateLiveTvSelection()
    }

    /**
     * The seek icons show only for on-demand playback, meaning neither restart nor live.
     */
    private fun updateControlsState(data: PlayerDataModel) {
        val isRestart = data.isRestart
        val isLive = data.isLive
        val isRestartAvailable = isRestartAvailable(data)
        val isPlaying = data.isPlaying

        updateIconVisibility(isRestart, isLive, isRestartAvailable, isPlaying)
        setupSeekIcons(!isRestart && !isLive)
    }

    /**
     * There are three cases. Restart shows the restart icon and an enabled live icon. Live with
     * restart available shows both icons, but with the live icon disabled. Anything else hides
     * both. The restart and play/pause click handlers read this visibility and enabled state to
     * choose their action.
     */
    private fun updateIconVisibility(
        isRestart: Boolean,
        isLive: Boolean,
        isRestartAvailable: Boolean,
        isPlaying: Boolean
    ) {
        when {
            isRestart -> {
                setLiveTVState(true)
                restartIcon.visibility = View.VISIBLE
            }

            isLive && isRestartAvailable -> {
                restartIcon.visibility = View.VISIBLE
                setLiveTVState(false)
            }

            else -> {
                restartIcon.visibility = View.GONE
                liveIcon.visibility = View.GONE
            }
        }

        setupPlayPauseIcon(isPlaying)
    }

    private fun setupSeekIcons(shouldShow: Boolean) {
        secForwardIcon.visibility = if (!shouldShow) View.GONE else View.VISIBLE
        secBackwardIcon.visibility = if (!shouldShow) View.GONE else View.VISIBLE
    }

    /**
     * Rebuilds the restrictions first, because updateSeekBar draws them against the new duration.
     */
    private fun updateProgressViews(data: PlayerDataModel) {
        ffRestrictions = toFastForwardRestrictions(data.ffIntervals)
        val currentProgress = computeStopMarkerPosition(data)
        updateDurationText(data, currentProgress)
        updateProgressText(data, currentProgress)
        updateSeekBar(
            duration = getPlaybackDuration(data).toInt(),
            currentPosition = currentProgress.toInt(),
            isLive = data.isLive,
            ffRestrictions = ffRestrictions
        )
    }

    /**
     * Restart shows the time still behind now, with a leading minus. Live shows the programme end
     * as a clock time. Other playback shows the remaining time; for example, a duration of
     * 3,600,000 and a position of 600,000 give the 3,000,000 ms left, formatted and prefixed with
     * a minus.
     */
    private fun updateDurationText(data: PlayerDataModel, position: Long) {
        val durationText = when {
            data.isRestart -> "-${computeRestartPosition(data, position).playerDurationText()}"
            data.isLive -> data.endTime.formatClockTime()
            else -> "-${(data.duration.invoke() - position).playerDurationText()}"
        }
        this.durationText.text = durationText
    }

    /**
     * A null text hides the label, so restart mode shows only the duration label. Live shows the
     * programme start as a clock time.
     */
    private fun updateProgressText(data: PlayerDataModel, position: Long) {
        val progressText = when {
            data.isRestart -> null
            data.isLive -> data.startTime.formatClockTime()
            else -> position.playerDurationText()
        }
        this.progressText.setTextOrHide(progressText)
    }

    /**
     * Live streams get a disabled bar, so they cannot be scrubbed. Preview is turned off, and
     * restrictions are set only when fast-forward intervals exist.
     */
    private fun updateSeekBar(
        duration: Int,
        currentPosition: Int,
        isLive: Boolean,
        ffRestrictions: List<ProgressItem>?
    ) {
        previewSeekBar.apply {
            max = duration
            progress = currentPosition
            setPreviewEnabled(false)
            isEnabled = !isLive
            ffRestrictions?.let { setRestrictions(it, duration) }
        }
    }

    /**
     * The span the seek bar covers. For restart it is the time from programme start to now, which
     * grows with each call. For live it is the programme's scheduled length. Otherwise it is the
     * model's duration.
     */
    private fun getPlaybackDuration(data: PlayerDataModel): Long {
        return when {
            data.isRestart -> getNow() - data.startTime
            data.isLive -> data.endTime - data.startTime
            else -> data.duration.invoke()
        }.toLong()
    }

    /**
     * Null input gives null, which later turns off the seek restrictions and the commercial badge.
     */
    private fun toFastForwardRestrictions(ffIntervals: List<StreamInterval>?) =
        ffIntervals?.let { CommercialCutCalculator.buildSegments(it) }

    /**
     * For live, the position is the elapsed time since programme start; a start 1,000 ms before
     * now gives 1,000. abs keeps the value positive even when the start lies after now. Restart
     * and other playback use the stored stop marker.
     */
    private fun computeStopMarkerPosition(data: PlayerDataModel): Long {
        return when {
            data.isRestart -> data.stopMarkerPosition
            data.isLive -> abs(getNow() - data.startTime)
            else -> data.stopMarkerPosition
        }
    }

    /**
     * Distance from the playhead to now. With a buffer, it counts from the earliest playable
     * point: now 10,000, start 2,000 and buffer 5,000 give a playable start of 5,000, so position
     * 1,000 yields 10,000 minus 6,000, which is 4,000. Without a buffer, it counts from the
     * programme start, giving 10,000 minus 3,000, which is 7,000.
     */
    private fun computeRestartPosition(data: PlayerDataModel, position: Long): Long {
        val restartBufferInMillis = data.restartBufferInMillis

        return if (restartBufferInMillis != null) {
            getNow() - (getPlayableStart(restartBufferInMillis, data.startTime) + position)

        } else {
            getNow() - (data.startTime + position)
        }
    }

    /**
     * Returns the earliest point still inside the restart buffer: the programme start if it lies
     * within the buffer, otherwise now minus the buffer. For example, a start 3,000 ms ago with a
     * 5,000 ms buffer stays at the start.
     */
    private fun getPlayableStart(restartBufferInMillis: Long, startTime: Long) =
        if (getNow() - (startTime) > restartBufferInMillis) {
            getNow() - restartBufferInMillis
        } else {
            startTime
        }

    /**
     * Called on every bind. Each setOnClickListener call replaces the earlier listener on that
     * icon.
     */
    private fun setupIconListeners(
        controlItemsCallback: ControlsListener,
        gestureCallback: PlayerControlsCallback
    ) {
        playerToolbarView.setControlItemsCallback(controlItemsCallback)
        setupRestartIconListener(controlItemsCallback)
        setupSeekIconsListener(gestureCallback)
        setupLiveIconListener(controlItemsCallback)
        setupSubtitlesIconListener(controlItemsCallback)
    }

    private fun setupControlListeners(
        listener: PlayerListener,
        callbacks: ControlsListener
    ) {
        setupScrubListener(listener)
        setupPlayPauseListener(listener, callbacks)
    }

    private fun setupLiveIconListener(controlItemsCallback: ControlsListener) {
        liveIcon.setOnClickListener {
            controlItemsCallback.onBack()
        }
    }

    /**
     * When the live icon is visible and enabled, which updateIconVisibility sets only in restart
     * mode, a tap closes. Otherwise it reports a pause state of false.
     */
    private fun setupRestartIconListener(callbacks: ControlsListener) {
        restartIcon.setOnClickListener {
            if (liveIcon.visibility == View.VISIBLE && liveIcon.isEnabled) {
                callbacks.onClose()
            } else {
                callbacks.onPauseStateChanged(false)
            }
        }
    }

    private fun setupSeekIconsListener(callback: PlayerControlsCallback) {
        secBackwardIcon.setOnClickListener {
            callback.on10SecBackward(false)
        }
        secForwardIcon.setOnClickListener {
            callback.on10SecForward(false)
        }
    }

    private fun setupSubtitlesIconListener(controlItemsCallback: ControlsListener) {
        trackSelectionImageView?.setOnClickListener {
            controlItemsCallback.onTrackSelectionClicked()
        }
    }

    /**
     * Removes the previous adapter first, so repeated binds do not stack scrub listeners on the
     * seek bar.
     */
    private fun setupScrubListener(listener: PlayerListener) {
        scrubListener?.let { previewSeekBar.removeOnScrubListener(it) }

        scrubListener = ScrubListenerAdapter(listener, this)
        previewSeekBar.addOnScrubListener(scrubListener!!)
    }

    /**
     * Swaps the stacking order at a slide offset of 0.1: at or above it the sheet sits over the
     * controls, below it the controls are on top. The elevation checks skip the write when the
     * order is already right, so slide frames change nothing until the threshold is crossed.
     */
    private fun setBottomSheetHeight(slideOffset: Float) {
        if (slideOffset >= 0.1f && controls.elevation != BOTTOM_ELEVATION) {
            controls.elevation = BOTTOM_ELEVATION
            liveTvBottomSheet.elevation = TOP_ELEVATION
        } else if (slideOffset < 0.1f && controls.elevation != TOP_ELEVATION) {
            controls.elevation = TOP_ELEVATION
            liveTvBottomSheet.elevation = BOTTOM_ELEVATION
        }
    }

    /**
     * The live icon is always shown here; only its enabled state tells restart mode apart from
     * live.
     */
    private fun setLiveTVState(isRestartMode: Boolean) {
        liveIcon.isEnabled = isRestartMode
        liveIcon.visibility = View.VISIBLE
    }

    /**
     * A tap reports pause only in the live-with-restart state, where the restart and live icons
     * are both shown and the live icon is disabled. In every other state it calls onPlaybackEnded
     * on the player listener.
     */
    private fun setupPlayPauseListener(
        listener: PlayerListener,
        callbacks: ControlsListener
    ) {
        playPauseIcon.setOnClickListener {
            if (!(restartIcon.visibility == View.VISIBLE && liveIcon.visibility == View.VISIBLE && !liveIcon.isEnabled)) {
                listener.onPlaybackEnded()
            } else {
                callbacks.onPauseStateChanged(true)
            }
        }
    }

    /**
     * Hides the icon while a channel without restart is playing, because such a stream cannot be
     * paused. When no model is set yet, the icon stays visible.
     */
    fun setupPlayPauseIcon(isPlaying: Boolean) {
        playPauseIcon.setFontIcon(IconSet.getPlayPauseIconCode(isPlaying))

        var shouldShow = true
        currentPlayerDataModel?.let {
            if (isPlaying && !canStreamBePaused(it)) {
                shouldShow = false
            }
        }
        playPauseIcon.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }


    /**
     * Only channels depend on restart availability; every other asset type can be paused.
     */
    private fun canStreamBePaused(it: PlayerDataModel) =
        if (it.asset.type == AssetType.CHANNEL) isRestartAvailable(it) else true

    private fun IconSet.getPlayPauseIconCode(isPlaying: Boolean): String =
        if (isPlaying) "e94c" else "e94d"

    /**
     * VOD and VOD_SERIES assets get no poster. For the rest, the URL is picked in this order: the
     * asset owner's image for a VodAsset, then the first overlay, then a landscape image resolved
     * against the poster view. A null result is still passed to the loader.
     */
    private fun setUpPoster(asset: ShortAsset) {
        val noPoster = asset.type == AssetType.VOD || asset.type == AssetType.VOD_SERIES
        if (noPoster) {
            poster.visibility = View.GONE
            return
        } else {
            poster.visibility = View.VISIBLE
        }

        val assetOwner = (asset as? VodAsset)?.assetOwner
        val posterUrl = assetOwner
            ?.pickImageUrl()
            ?.url
            ?: asset.overlays.firstOrNull()?.url
            ?: asset.images.getImageAndPickQuality(AssetImageType.LANDSCAPE).urlForViewOrNull(poster)
        poster.loadImageWithBuilder(posterUrl)
    }

    /**
     * Closes the toolbar's overflow menu first. The alpha is applied to the controls and, scaled
     * to 0–255, to the live TV background (0.5 gives 127); mutate() keeps that change from
     * reaching other views that share the drawable. Hiding also resets disableControls and
     * wasExpanded and collapses the sheet.
     */
    fun setControlsVisibility(isVisible: Boolean, controlsAlpha: Float = 1f) {
        toolbar.hideOverflowMenu()
        controls.alpha = controlsAlpha
        liveTvView.background.mutate().alpha = (controlsAlpha * 255).toInt()
        controlsContainer.visibility = if (isVisible) View.VISIBLE else View.GONE
        if (!isVisible) {
            disableControls = false
            wasExpanded = false
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    fun setLiveTvSheetVisible(isVisible: Boolean) {
        liveTvBottomSheet.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun startControlsAnimation(alphaAnimation: AlphaAnimation) {
        controlsContainer.startAnimation(alphaAnimation)
    }

    fun clearControlsAnimation() {
        controlsContainer.clearAnimation()
    }

    /**
     * Does nothing when the layout has no guideline; otherwise it also makes the guideline
     * visible.
     */
    fun setGuidelinePercent(ratio: Float) {
        guideline?.let {
            it.setGuidelinePercent(ratio)
            it.visibility = View.VISIBLE
        }
    }

    /**
     * On the controls, the handler sees every event. The event is consumed unless the sheet is
     * expanded, in which case returning false leaves it to the view's own handling.
     */
    fun setOnToucheListener(callback: PlayerControlsCallback) {
        controlsTouchListener = PlayerGestureHandler(
            context,
            callback,
            cueButtonCallback,
            viewScope
        )
        setOnTouchListener(controlsTouchListener?.touchListener)
        controls.setOnTouchListener { view, event ->
            controlsTouchListener?.touchListener?.onTouch(view, event)
            bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED
        }
    }

    fun onTouchStarted() {
        controlsTouchListener?.restartInactivityTimer()
    }

    fun onTouchEnded() {
        controlsTouchListener?.cancelInactivityTimer()
    }

    /**
     * Also sets awaitingNewAssetData, so setPlaying cannot bring the play/pause icon back in a
     * paused state before the next model is applied.
     */
    fun hidePlaybackIcons() {
        playPauseIcon.visibility = View.GONE
        restartIcon.visibility = View.GONE
        liveIcon.visibility = View.GONE
        awaitingNewAssetData = true
    }

    fun setTrackSelectionVisible(shouldShow: Boolean) {
        trackSelectionImageView?.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    /**
     * Connects the live TV list to the sheet. The measured list height becomes the peek height,
     * and a click on a collapsed sheet only expands it; a click while expanded starts the asset.
     * The bottom margin lifts the controls above the tabs, and the tabs start fully transparent to
     * match the collapsed sheet.
     */
    fun bindLiveTvView(
        viewModelStoreOwner: ViewModelStoreOwner,
        viewLifecycleOwner: LifecycleOwner,
        controlItemsCallback: ControlsListener,
        gestureCallback: PlayerControlsCallback
    ) {
        val assetActionListener = object : AssetActionListener {
            override fun onHeightMeasured(height: Int) {
                bottomSheetBehavior.peekHeight = height
            }

            override fun onAssetSelected(asset: ShortAsset) {
                controlItemsCallback.onChannelSelected(asset)
            }

            override fun onAssetClicked(asset: ShortAsset) {
                if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                    controlItemsCallback.onStartWatchOver(asset)
                } else {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }

            override fun onDismiss() = Unit
        }
        setupBottomSheetCallback(gestureCallback)
        // modify margins so player controls are visible above livetv tabs
        val layoutParams = controls.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.setMargins(
            0, 0, 0,
            resources.getDimensionPixelSize(R.dimen.tabs_height)
        )
        controls.layoutParams = layoutParams
        liveTvView.setTabsAlphaAndHeight(0f)
        liveTvView.setup(
            viewModelStoreOwner,
            viewLifecycleOwner,
            AdapterType2.LINEAR_PLAYER,
            assetActionListener
        )
    }

    /**
     * Outside phone portrait, the sheet opens fully with the controls visible but transparent.
     * disableControls keeps them transparent through later slides until the controls are hidden.
     */
    fun applyPortraitState(isPhonePortrait: Boolean) {
        if (!isPhonePortrait) {
            disableControls = true
            setControlsVisibility(true, 0f)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Stores the callbacks that the cue button uses, creates a poster preview loader for the image
     * view, applies the model and then wires the listeners. Calling it again replaces the click
     * and scrub listeners.
     */
    fun bind(
        playerDataModel: PlayerDataModel,
        controlsActionsListener: PlayerListener,
        controlItemsCallback: ControlsListener,
        gestureCallback: PlayerControlsCallback
    ) {
        this.controlItemsCallback = controlItemsCallback
        this.gestureCallback = gestureCallback
        imagePreviewLoader = PosterImageLoader(context, imageView)
        applyDataModel(playerDataModel)
        setupIconListeners(controlItemsCallback, gestureCallback)
        setupControlListeners(controlsActionsListener, controlItemsCallback)
    }

    /**
     * Tab alpha ramps up once the offset passes 0.2, as (offset minus 0.2) times 1.25: 0.2 gives
     * 0, 0.6 gives 0.5 and 1.0 gives 1.0. The controls fade the opposite way, unless the sheet was
     * expanded before or the controls are disabled, in which case they stay at 0.
     */
    private fun applySlideOffset(slideOffset: Float) {
        val alpha = (((slideOffset - 0.2f).coerceAtLeast(0f)) * 1.25f)
        liveTvView.setTabsAlphaAndHeight(alpha)
        setBottomSheetHeight(slideOffset)
        controls.alpha = if (!(wasExpanded || disableControls)) 1f - alpha else 0f
        liveTvView.background.mutate().alpha = ((controls.alpha) * 255).toInt()
    }


    /**
     * Copies the model so that prepareMenu sees the new bookmark state. The toolbar icon is
     * updated even when there is no model.
     */
    fun setAdded(isAdded: Boolean) {
        currentPlayerDataModel = currentPlayerDataModel?.copy(hasBookmark = isAdded)
        playerToolbarView.updateBookmarkIcon(isAdded, false)
    }

    fun setCastState(castState: CastState) {
        playerToolbarView.setCastItemVisible(castState != CastState.STATE_UNAVAILABLE)
        playerToolbarView.setCastIcon(castState)
    }

    /**
     * With no model, the DownloadAsset flag, the bookmark and the favourite all default to false.
     */
    fun prepareMenu(menu: Menu): Boolean =
        playerToolbarView.bindMenuItems(
            menu,
            currentPlayerDataModel?.asset is DownloadAsset,
            currentPlayerDataModel?.hasBookmark ?: false,
            currentPlayerDataModel?.isFav ?: false
        )

    fun setFavorite(isFav: Boolean) {
        currentPlayerDataModel = currentPlayerDataModel?.copy(isFav = isFav)
        playerToolbarView.setFavIcon(isFav)
    }

    fun onMenuItemSelected(item: MenuItem) = playerToolbarView.onMenuItemSelected(item)

    /**
     * A playing state is always applied; a paused state is dropped while awaitingNewAssetData is
     * set.
     */
    fun setPlaying(isPlaying: Boolean) {
        if (isPlaying || !awaitingNewAssetData) {
            setupPlayPauseIcon(isPlaying)
        }
    }

    /**
     * For live, the bar shows the elapsed time since programme start rather than the given
     * position, while both labels use the given position. The bar's max is recomputed each time
     * because the restart span grows with now. Cues update only when the model has some, and the
     * commercial badge only when restrictions exist.
     */
    fun updateProgress(
        progress: Long
    ) {
        currentPlayerDataModel?.let { data ->
            val duration = getPlaybackDuration(data)

            with(previewSeekBar) {
                this.progress = if (data.isLive) {
                    computeStopMarkerPosition(data).toInt()
                } else {
                    progress.toInt()
                }
                max = getPlaybackDuration(data).toInt()
                updateRestrictions(duration.toInt())
            }

            updateDurationText(data, progress)
            updateProgressText(data, progress)

            data.timelineCues?.let { cues ->
                if (cues.isNotEmpty()) {
                    updateCueButton(progress, cues)
                }
            }

            ffRestrictions?.let { ffList ->
                updateCommercialStatus(progress, ffList)
            }
        }
    }

    /**
     * Always reports the event as handled after normal dispatch. Every touch restarts the
     * inactivity timer and may collapse an expanded sheet.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        super.dispatchTouchEvent(ev)
        controlsTouchListener?.restartInactivityTimer()
        collapseOnOutsideTouch(ev)
        return true
    }

    /**
     * Only the duration label follows the scrub; the position label, the cue button and the badge
     * wait for updateProgress.
     */
    fun onScrubProgress(progress: Int) {
        currentPlayerDataModel?.let { data ->
            updateDurationText(data, progress.toLong())
        }
    }

    fun updateLevelIndicator(level: Int, size: Int) {
        playerToolbarView.setQualityLevelIcon(level, size)
    }

    /**
     * Compares the event's raw screen coordinates with the live TV view's visible area on screen.
     * A touch outside that area collapses an expanded sheet, unless a drag is still settling.
     */
    private fun collapseOnOutsideTouch(ev: MotionEvent?) {
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED && !isDragging) {
            val outRect = Rect()
            liveTvView.getGlobalVisibleRect(outRect)
            if (ev != null && !outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }

    /**
     * The button is shown when the current cue has a label, has not been dismissed, is an
     * on-screen type, and either the button is hidden or the cue type changed. It is hidden only
     * when the current cue, or its absence, has no label and the button is showing. A labelled cue
     * that fails the other checks leaves the button as it is.
     */
    private fun updateCueButton(progress: Long, events: List<EventTimelineCue>) {
        val cue = events.getCurrentCue(progress)

        //reset button flag if new cue has shown up
        if (cue == null || isNewCue(cue))
            cueButtonDismissed = false

        if (cue != null && cue.label != null && !cueButtonDismissed && shouldShowCueButton(cue) && cue.isOnScreenType) {
            showCueButton(true, cue)
        } else if (cue?.label == null && cueButton?.visibility == View.VISIBLE)
            showCueButton(false, null)
    }

    /**
     * The badge counts whole seconds to the end of the commercial segment; an end of 45,000 and a
     * progress of 30,500 give 14 after integer division. The translation runs in the view scope.
     */
    private fun updateCommercialStatus(progress: Long, events: List<ProgressItem>) {
        val event = events.findAtPosition(progress)
        commercialStatusJob?.cancel()
        if (event != null && event.streamType == StreamType2.COMMERCIALS) {
            commercialStatusJob = viewScope.launch {
                advertisementButton.apply {
                    text = translator.translateArrayAsync(
                        "sg.ui.player.commercial.status",
                        arrayOf(((event.endTime - progress) / 1000).toInt().toString())
                    )
                    visibility = View.VISIBLE
                }
            }
        } else {
            advertisementButton.visibility = View.GONE
        }
    }

    /**
     * Showing also asks the gesture callback to make the controls visible. A tap then seeks to the
     * cue's end (position plus duration) and hides the button. Hiding removes the click listener
     * and clears currentCuePoint, and with no cue the text is empty.
     */
    private fun showCueButton(show: Boolean, cue: EventTimelineCue?) {
        currentCuePoint = cue
        cueButton?.apply {
            visibility = if (show) View.VISIBLE else View.GONE
            text = cue?.label?.let { label -> translator.translate(label) } ?: ""
            icon = buildFont(context, "e9b8")
            if (visibility == View.VISIBLE) {
                gestureCallback?.changeControlsVisibility(true, false)
                setOnClickListener {
                    cue?.run {
                        controlItemsCallback?.onSeekTo((position + duration).toInt())
                        showCueButton(false, null)
                    }
                }
            } else {
                setOnClickListener(null)
            }
        }
    }

    /**
     * Rebuilds the model for a newly selected programme. A restart keeps the current start time;
     * otherwise start and end come from a PastAsset, and both are 0 for any other asset. The stop
     * marker resets to 0, playback is marked as playing, live is the opposite of restart, and the
     * rest is carried over. Nothing happens when there is no current model.
     */
    fun updateEpisode(epg: ShortAsset, isRestart: Boolean, hasBookmark: Boolean) {
        val pa = (epg as? PastAsset)
        currentPlayerDataModel?.let { data ->
            val updatedDataModel = PlayerDataModel(
                asset = data.asset,
                episode = epg,
                startTime = if (isRestart) data.startTime else pa?.startTime ?: 0,
                endTime = pa?.endTime ?: 0,
                stopMarkerPosition = 0,
                duration = data.duration,
                hasBookmark = hasBookmark,
                isFav = data.isFav,
                isRestart = isRestart,
                isLive = !isRestart,
                isPlaying = true,
                ffIntervals = data.ffIntervals,
                restartBufferInMillis = data.restartBufferInMillis,
                timelineCues = data.timelineCues
            )
            applyDataModel(updatedDataModel)
        }
    }

    val currentDataModel: PlayerDataModel? get() = currentPlayerDataModel
    /**
     * True while the controls container is not visible.
     */
    val shouldShowUi: Boolean get() = controlsContainer.visibility != View.VISIBLE
    val toolbar: Toolbar get() = playerToolbarView.getToolbar()
    fun isPlaying() = playPauseIcon.iconCode == "e94d"

    /**
     * Highlights the playing programme in the live TV list, only for channels and only when both
     * the channel id and an episode id are known.
     */
    fun updateLiveTvSelection() {
        if (currentPlayerDataModel?.asset?.type == AssetType.CHANNEL) {
            val assetId = currentPlayerDataModel?.asset?.id
            val episodeId = currentPlayerDataModel?.episode?.id

            if (assetId != null && episodeId != null) {
                liveTvView.selectProgram(assetId, episodeId)
            }
        }
    }

    /** Shows [asset]'s poster with its bookmark state over the controls. */
    @Suppress("UNUSED_PARAMETER")
    fun showProgramInfo(asset: ShortAsset, fromSuggestion: Boolean, isBookmarked: Boolean) {
        setUpPoster(asset)
        setAdded(isBookmarked)
        setControlsVisibility(true)
    }
}
