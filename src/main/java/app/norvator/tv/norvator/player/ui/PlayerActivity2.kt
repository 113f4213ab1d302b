/*
 * Runs a full-screen video player on a StyledPlayerView and keeps its overlay views (custom
 * controls, audio/subtitle picker, ten-second seek animation, age-rating overlay, debug list) in
 * step with controls callbacks, playback progress, orientation and picture-in-picture. Subclasses
 * supply playback through the abstract hooks (seekBy, isPlaying, bindDataModel, resetPlayerState,
 * closeActivity), while this class owns the view state. bindViews has to run after onCreate sets
 * the layout and before any lateinit view is used. Each configuration change swaps the picker and
 * controls for fresh instances and rebinds them. Rating display is timed by two coroutine jobs,
 * and control visibility changes are ignored while in PiP.
 */
package app.norvator.tv.norvator.player.ui

import android.app.PictureInPictureParams
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import util.delayedZero
import app.core.BaseActivity
import app.di3.TranslationService
import app.player.ControlsListener
import app.player.PlayerControlsCallback
import app.player.fadeIn
import app.player.fadeOut
import app.player.countdown.CountdownListener
import app.prefs2.appendPgIcon
import app.prefs2.appendProgramIcon
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.parentalControl.PGIconType
import app.norvator.tv.norvator.model.parentalControl.getPgTextForAge
import app.norvator.tv.norvator.model.player.PlayerDataModel
import app.norvator.tv.norvator.model.settings.PGRRatingOverlayType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.playback.binge_watching.BingeWatchingView
import app.norvator.tv.norvator.playback.suggestions.SuggestionsView
import app.norvator.tv.norvator.player.ui.controls.PlayerControlsView
import app.norvator.tv.norvator.player.ui.controls.PlayerToolbarView
import app.norvator.tv.norvator.player.ui.controls.TenSecSeekView
import app.norvator.tv.norvator.player.ui.mediatracks.AudioTextTrackSelectionView
import app.ui.ConsumerWrapper
import app.ui.imageoverlay.addViewAt
import app.ui.imageoverlay.applyTextStyle
import app.ui.imageoverlay.getIndexInParent
import app.ui.imageoverlay.removeFromParent
import app.ui.imageoverlay.setLayoutHeight
import app.ui.imageoverlay.setMargins
import app.ui.imageoverlay.setTextOrHide
import app.ui.membericon.ObdeTroIcons
import app.util.canEnterPictureInPicture
import app.util.isLandscape
import app.util.isPhonePortrait
import app.util3.DebugInfoAdapter
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import obdetro.RatingCategoryLookup
import java.util.concurrent.TimeUnit

/**
 * Common functionality for players.
 */
abstract class PlayerActivity2 : BaseActivity(), CountdownListener, PlayerControlsCallback,
    ControlsListener {

    /**
     * Assigned in bindViews; reading any of these lateinit views before that throws.
     */
    protected lateinit var playerView: StyledPlayerView
    protected lateinit var progressBar: ProgressBar
    protected lateinit var suggestionsView: SuggestionsView
    protected lateinit var bingeWatchingView: BingeWatchingView
    /**
     * playerControlView and trackSelectionView are replaced with new instances on every
     * configuration change, so a reference kept elsewhere can point at a detached view.
     */
    protected lateinit var playerControlView: PlayerControlsView
    protected lateinit var playerContainer: ConstraintLayout
    protected lateinit var trackSelectionView: AudioTextTrackSelectionView
    protected lateinit var tenSecSeekView: TenSecSeekView
    protected lateinit var progressButton: MaterialButton
    protected lateinit var fragmentContainer: FrameLayout
    protected lateinit var pgOverlay: ConstraintLayout
    protected lateinit var pgIcons: TextView
    protected lateinit var ratingIcons: TextView
    /**
     * Found inside playerControlView, so setupDebugView reassigns it whenever the controls view is
     * replaced.
     */
    protected lateinit var debugView: RecyclerView

    /**
     * Starts true and is set false only by onInitialStartDone; nothing shown here sets it back to
     * true.
     */
    protected var isInitialStart = true
        private set
    protected var switchContent = true
    /**
     * Chooses between finish and finishAndRemoveTask, and when true it stops onUserLeaveHint from
     * entering PiP.
     */
    private var isHandledByExternalOwner = false
    /**
     * Either guideline may be missing from the layout; setupDebugView attaches the guideline
     * listeners only when both exist and otherwise falls back to sizing the debug list directly.
     */
    private var guideline1: Guideline? = null
    private var guideline2: Guideline? = null
    /**
     * Mirrors the PiP state set in onPictureInPictureModeChanged; while it is true,
     * changeControlsVisibility returns without doing anything.
     */
    private var shouldDisableAdditionalViews = false
    /**
     * Feeds the debug list; its isEnabled result decides whether that list is shown.
     */
    abstract val playerAdapter: DebugInfoAdapter

    /**
     * Also runs again on leaving PiP. Each lookup uses !!, so a layout without one of these ids
     * fails here. The steps after the lookups depend on playerControlView, tenSecSeekView and the
     * player view already being assigned.
     */
    open fun bindViews() {
        playerView = findViewById(R.id.video_view)!!
        progressBar = findViewById(R.id.player_progress)!!
        suggestionsView = findViewById(R.id.suggestion_view)!!
        bingeWatchingView = findViewById(R.id.next_container)!!
        playerControlView = findViewById(R.id.player_control_view)!!
        playerContainer = findViewById(R.id.player_container)!!
        trackSelectionView = findViewById(R.id.track_selection)!!
        tenSecSeekView = findViewById(R.id.player_seek_10_sec_view)!!
        progressButton = findViewById(R.id.next_episode_button)!!
        fragmentContainer = findViewById(R.id.fragment_container)!!
        pgOverlay = findViewById(R.id.pg_overlay)!!
        pgIcons = findViewById(R.id.pg_info)!!
        ratingIcons = findViewById(R.id.pg_classification)!!
        // Must follow the lookups because it searches inside playerControlView.
        setupDebugView()
        // ExoPlayer's built-in controller is turned off; PlayerControlsView provides the controls
        // instead.
        playerView.useController = false
        setupToolbar()
        addContentFrameListener()
        updateControlsForOrientation()
    }

    /**
     * While in PiP, moves this task back and brings [cls] to the front.
     */
    protected fun <T> startActivityInPip(cls: Class<T>) {
        if (!isInPictureInPictureMode) return
        moveTaskToBack(false)
        val intent = Intent(this, cls)
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(intent)
    }

    /**
     * Finishes only this activity when an external owner handles it,
     * otherwise removes the whole task.
     */
    protected fun finishActivity() {
        if (isHandledByExternalOwner) {
            finish()
        } else {
            finishAndRemoveTask()
        }
    }

    /**
     * Clears the first-start flag and shows the controls with this activity registered as their
     * touch listener.
     */
    protected fun onInitialStartDone() {
        isInitialStart = false
        showPlayerControls()
    }

    protected fun setHandledByExternalOwner(isHandledByExternalOwner: Boolean) {
        this.isHandledByExternalOwner = isHandledByExternalOwner
    }

    protected fun setLoading(isLoading: Boolean) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Picks the text form, which shows the age plus translated category names, or the
     * icon-spannable form, depending on ObdeTroIcons.isRatingIconsTextType.
     */
    protected fun showAgeRatingForRegion(
        age: Int,
        ratingCategories: List<String>?,
        translator: TranslationService,
        pgIconType: PGIconType
    ) {
        if (ObdeTroIcons.isRatingIconsTextType) {
            showRatingCategories(age, ratingCategories, translator, pgIconType)
        } else {
            showAgeRatingText(age, ratingCategories, translator)
        }
    }

    /**
     * setupPlayerControlView calls this again with the old controls' data model after it replaces
     * the controls view.
     */
    abstract fun bindDataModel(playerDataModel: PlayerDataModel)
    abstract fun setupPlayerOnResume()
    /**
     * Called before super.onConfigurationChanged; setupPlayerLayout and setupPlayerOnResume are
     * called afterwards in the same pass.
     */
    abstract fun onConfigurationUpdate()
    abstract fun setupPlayerLayout()
    /**
     * Called with default arguments by the "pip_close" broadcast, and with fromPIP = true when a
     * PiP change arrives while the activity is stopped.
     */
    abstract fun closeActivity(
        epg: ShortAsset? = null,
        fromPIP: Boolean = false
    )

    /**
     * Used to set the play/pause icon on each newly created controls view.
     */
    abstract fun isPlaying(): Boolean


    /**
     * Runs on the main dispatcher in lifecycleScope, so destroying the activity cancels it.
     * Example with the overlay type not DISABLED and a rating view visible: the controls are
     * force-hidden, 1000 ms later the overlay fades in, and the 5-second exposure timer starts.
     */
    protected fun startRatingCheck() {
        lifecycleScope.launch(Dispatchers.Main) {
            // Checked once at launch against whatever the last age-rating call left visible; a
            // later change during the delay is not seen.
            val shouldRunCheck =
                pgIcons.isVisible || ratingIcons.isVisible
            if (shouldRunCheck) {
                val type = ExApplication.sharedPrefs.playerOverlayType
                if (type != PGRRatingOverlayType.DISABLED) {
                    // Hides the controls first so the overlay does not appear under them; in PiP
                    // this call does nothing.
                    changeControlsVisibility(forceHide = true)
                    delay(PG_OVERLAY_DELAY)
                    pgOverlay.fadeIn()
                    // Ignored if an exposure job is already active, so repeated calls do not
                    // extend the exposure.
                    launchRatingCheck()
                }
            }
        }
    }

    /**
     * Unlike setOverlayVisibility, this makes the whole controls view GONE and leaves the rating
     * overlay's visibility untouched.
     */
    protected fun hidePlayerControls() {
        playerControlView.onTouchEnded()
        playerControlView.visibility = View.GONE
    }

    @Suppress("DEPRECATION")
    protected fun hideSystemUi() {
        // Sticky immersive mode lets a swipe show the bars briefly before they hide again. The
        // LAYOUT_* flags lay content out as if the bars were hidden, so the video does not shift
        // when they appear.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    /**
     * The controls show only when the hide is not forced and playerControlView.shouldShowUi is
     * true. For example, forceHide = false with shouldShowUi = false still hides them.
     */
    override fun changeControlsVisibility(forceHide: Boolean, withAnimation: Boolean) {
        if (shouldDisableAdditionalViews) {
            return
        }
        val isVisible = !forceHide && playerControlView.shouldShowUi
        if (withAnimation) {
            // With animation, the final visibility is applied in onAnimationEnd rather than here.
            animateControls(isVisible)
        } else {
            setOverlayVisibility(isVisible)
        }
    }

    override fun on10SecBackward(withAnimation: Boolean) {
        // BUTTON_SEEK_VALUE is 10,000 ms, so this seeks by -10,000 ms.
        seekBy(-BUTTON_SEEK_VALUE)
        // The seek still happens in PiP; only the animation is skipped there.
        if (!isInPictureInPictureMode && withAnimation) {
            tenSecSeekView.animateBackward()
        }
    }

    override fun on10SecForward(withAnimation: Boolean) {
        seekBy(BUTTON_SEEK_VALUE)
        if (!isInPictureInPictureMode && withAnimation) {
            tenSecSeekView.animateForward()
        }
    }

    override fun onHide() {
        // Below API 26, enterPip shows a toast instead of entering PiP.
        enterPip()
    }

    override fun onNext() {
        // Hides the controls immediately, without animation, and clears the picker's selection.
        setOverlayVisibility(false)
        trackSelectionView.resetSelection()
    }

    /** The audio and subtitle picker opens over the video; the controls step aside. */
    override fun onTrackSelectionClicked() {
        changeControlsVisibility(forceHide = true, withAnimation = false)
        trackSelectionView.visibility = View.VISIBLE
    }

    abstract fun seekBy(seek: Long)

    override fun onZoomOut() {
        // FIT shows the whole frame inside the view.
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    }

    override fun onZoomIn() {
        // FIXED_WIDTH keeps the view width and derives the height from the video aspect ratio, so
        // the picture can extend past the view vertically.
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
    }

    override fun onProgress(currentProgressMs: Long) {
        playerControlView.updateProgress(currentProgressMs)
        // Drives the reminders at 10 and 20 minutes that show the rating categories again.
        updateRatingOverlay(currentProgressMs)
    }

    /**
     * Order matters here. The picker and controls are rebuilt before setupDebugView because the
     * debug list is looked up inside the new controls view.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        onConfigurationUpdate()
        super.onConfigurationChanged(newConfig)
        setupPlayerLayout()
        setupTrackSelectionView()
        setupPlayerControlView()
        updateControlsForOrientation()
        setupDebugView()
        setupPlayerOnResume()
        updatePgOverlayMargin()
        // setupPlayerControlView has just shown the controls, so they are hidden again while in
        // PiP.
        if (isInPictureInPictureMode) {
            hidePlayerControls()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and showing the window on displays that are not secure.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // Views are not bound here; bindViews reads this layout and has to run before any lateinit
        // view is used.
        setContentView(R.layout.player_activity)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_player, menu)
        // Delegates to whichever controls instance is current, since that instance is replaced on
        // configuration changes.
        return playerControlView.prepareMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return playerControlView.onMenuItemSelected(item)
    }

    /**
     * Runs again after each controls rebuild, because the toolbar lives inside the controls view.
     */
    private fun setupToolbar() {
        val toolbar: Toolbar = playerControlView.toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    private fun setupTrackSelectionView() {
        // The new picker keeps the old one's child index and id. Constraints are cloned before
        // removal, so the other children's constraints are re-applied unchanged. The picker ends
        // hidden, so a picker that was open closes on rotation.
        val position = trackSelectionView.getIndexInParent()
        val constraints = ConstraintSet().apply {
            clone(playerContainer)
        }
        trackSelectionView.removeFromParent()
        trackSelectionView = AudioTextTrackSelectionView(this)
        trackSelectionView.id = R.id.track_selection
        trackSelectionView.addViewAt(playerContainer, position)
        connectToContainer(constraints, trackSelectionView.id)
        trackSelectionView.visibility = View.GONE
    }

    private fun setupPlayerControlView() {
        // Captured before removal so the new controls view can be bound to the same data.
        val dataModel = playerControlView.currentDataModel
        val position = playerControlView.getIndexInParent()
        val constraints = ConstraintSet().apply {
            clone(playerContainer)
        }
        playerControlView.removeFromParent()
        playerControlView = PlayerControlsView(this)
        playerControlView.id = R.id.player_control_view
        playerControlView.addViewAt(playerContainer, position)
        connectToContainer(constraints, playerControlView.id)
        setupToolbar()
        showPlayerControls()
        // When nothing was bound yet this is null, and the new view stays unbound until a subclass
        // binds it.
        dataModel?.let {
            bindDataModel(it)
        }
        playerControlView.setupPlayPauseIcon(isPlaying())
    }

    private fun showAgeRating(age: Int, translator: TranslationService, pgIconType: PGIconType) {
        // The text form uses getPgTextForAge for the icon type; otherwise the age is shown as an
        // icon spannable.
        if (ObdeTroIcons.isPgIconsTextType) {
            pgIcons.run {
                applyTextStyle(R.style.TextStyleTitleMedium)
                setTextOrHide(getPgTextForAge(pgIconType, age))
            }
        } else {
            showAgeRatingFallback(age, translator)
        }
    }


    /**
     * Pins all four edges of the view to the container. applyTo applies the whole cloned set,
     * including the constraints of the other children.
     */
    private fun connectToContainer(constraints: ConstraintSet, viewId: Int) {
        with(constraints) {
            connect(viewId, ConstraintSet.TOP, playerContainer.id, ConstraintSet.TOP)
            connect(viewId, ConstraintSet.BOTTOM, playerContainer.id, ConstraintSet.BOTTOM)
            connect(viewId, ConstraintSet.START, playerContainer.id, ConstraintSet.START)
            connect(viewId, ConstraintSet.END, playerContainer.id, ConstraintSet.END)
            applyTo(playerContainer)
        }
    }

    /**
     * The rating overlay trades places with the controls only when it is not GONE, so an overlay
     * that is switched off stays off. INVISIBLE marks it as hidden behind the controls. Example:
     * overlay VISIBLE and shouldShowUi true gives INVISIBLE, and a later false makes it VISIBLE
     * again.
     */
    private fun setOverlayVisibility(shouldShowUi: Boolean) {
        val controlView = playerControlView
        val ratingOverlayVisible = pgOverlay.visibility
        if (ratingOverlayVisible == View.VISIBLE || ratingOverlayVisible == View.INVISIBLE) {
            pgOverlay.visibility =
                if (shouldShowUi) View.INVISIBLE else View.VISIBLE
        }
        controlView.setControlsVisibility(shouldShowUi)
        if (shouldShowUi) {
            controlView.onTouchStarted()
        } else {
            controlView.onTouchEnded()
        }
    }

    private fun updatePgOverlayMargin() {
        // Picks a separate start margin in landscape.
        val startMargin = if (isLandscape()) {
            R.dimen.player_overlay_margin_start_land
        } else {
            R.dimen.player_overlay_margin_start
        }
        pgOverlay.setMargins(resources.getDimensionPixelSize(startMargin))
    }

    private fun showPlayerControls() {
        playerControlView.run {
            isVisible = true
            // Registers this activity as the ControlsListener that receives the controls' touch
            // events.
            setOnToucheListener(this@PlayerActivity2)
            onTouchStarted()
        }
    }

    /**
     * Keeps the debug guidelines at screen-height fractions: guideline1 at the toolbar's bottom
     * and guideline2 at the bottom controls' top. Example: a top of 1620 px on a 1920 px tall
     * display gives 0.84375. The fraction uses the display height, not the container height.
     */
    private fun addBottomControlsListeners() {
        playerControlView.findViewById<ConstraintLayout>(R.id.bottom_controls)
            ?.addOnLayoutChangeListener { _, _, top, _, _, _, _, _, _ ->
                guideline2?.setGuidelinePercent(top.toFloat() / resources.displayMetrics.heightPixels)
            }

        playerControlView.findViewById<PlayerToolbarView>(R.id.player_toolbar)
            ?.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, _ ->
                guideline1?.setGuidelinePercent(bottom.toFloat() / resources.displayMetrics.heightPixels)
            }
    }

    /**
     * Builds a comma-separated list of translated labels and skips codes that RatingCategoryLookup
     * does not know; a null list gives an empty string. Example: three codes with only the first
     * and third known give "A, C". No separator is added while the builder is still blank.
     */
    private fun showRatingCategories(
        age: Int,
        ratingCategories: List<String>?,
        translator: TranslationService,
        pgIconType: PGIconType
    ) {
        val ratings = buildString {
            ratingCategories?.forEach {
                val item = RatingCategoryLookup.findRatingCategoryItem(it)
                if (item != null) {
                    if (isNotBlank()) append(", ")
                    append(translator.translate(item.label))
                }
            }
        }
        showAgeRating(age, translator, pgIconType)
        ratingIcons.setTextOrHide(ratings)
    }


    /**
     * The categories go into the spannable as icons, so the separate category text view is hidden.
     */
    private fun showAgeRatingText(
        age: Int,
        ratingCategories: List<String>?,
        translator: TranslationService
    ) {
        // The two trailing spaces are part of the label, and the same string is used for
        // removePrefix below.
        val label = translator.translate("sg.ui.pg.age_rating") + "  "
        val spannable = appendProgramIcon(
            ratingCategories, age, label, resources.getDimensionPixelSize(R.dimen.smallIconSize),
            textColorRes = R.color.subtitleText
        )

        // True only when something follows the label. A spannable equal to the label alone leaves
        // an empty remainder, and pgIcons is hidden.
        val hasLabelText = spannable != null && spannable.removePrefix(label).isNotEmpty()
        pgIcons.run {
            applyTextStyle(R.style.TextStyleSubtitleRegular)
            setTextOrHide(spannable)
            // Stays GONE unless there is content after the label and setTextOrHide left the view
            // visible.
            visibility =
                if (!hasLabelText || visibility != View.VISIBLE) View.GONE else View.VISIBLE
        }
        ratingIcons.isGone = true
    }

    /**
     * Fallback used when the guidelines are missing: the debug list gets the height below the
     * bottom controls as a fraction of the display. Example: a bottom of 960 px on a 1920 px
     * display gives 1 - 0.5 = 0.5. clone only takes a ConstraintLayout, so the controls view must
     * be one.
     */
    private fun addBottomLayoutListener() {
        playerControlView.findViewById<ConstraintLayout>(R.id.bottom_controls)
            ?.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, _ ->
                val constraints = ConstraintSet().apply {
                    clone(playerControlView)
                    constrainPercentHeight(
                        R.id.debug_view,
                        1f - bottom.toFloat() / resources.displayMetrics.heightPixels
                    )
                }
                constraints.applyTo(playerControlView)
            }
    }

    /**
     * Only the "pip_close" action is matched by the PiP receiver.
     */
    private val pipFilter = IntentFilter().apply {
        addAction("pip_close")
    }
    /**
     * Created on the first PiP entry and reused after that.
     */
    private var pipActionsReceiver: BroadcastReceiver? = null
    /**
     * Tracks registration, so onDestroy unregisters only a registered receiver; unregistering one
     * that is not registered throws IllegalArgumentException.
     */
    private var isPipReceiverRegistered = false

    override fun onDestroy() {
        if (isPipReceiverRegistered) {
            pipActionsReceiver?.run(::unregisterReceiver)
            isPipReceiverRegistered = false
        }
        super.onDestroy()
    }

    /**
     * Below API 26 the receiver ignores every intent. A close request is acted on only while still
     * in PiP.
     */
    private fun createPipReceiver(): BroadcastReceiver = ConsumerWrapper { pipIntent ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            when (pipIntent.action) {
                "pip_close" -> {
                    if (isInPictureInPictureMode) {
                        closeActivity()
                    }
                }
            }
        }
    }

    /**
     * Entering PiP registers the close receiver. Leaving PiP resets the subclass's state, rebinds
     * the views, shows the controls and unregisters the receiver. Exceptions are printed and not
     * rethrown.
     */
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        try {
            // CREATED means the activity is stopped, so it is closed with fromPIP = true.
            if (lifecycle.currentState == Lifecycle.State.CREATED) {
                closeActivity(null, true)
            }
            // Set before the branches, so after leaving PiP changeControlsVisibility works again.
            shouldDisableAdditionalViews = isInPictureInPictureMode
            if (!isInPictureInPictureMode) {
                resetPlayerState()
                bindViews()
                setOverlayVisibility(shouldShowUi = true)
                pipActionsReceiver?.run(::unregisterReceiver)
                isPipReceiverRegistered = false
            } else {
                // The same receiver object is registered again on each PiP entry.
                pipActionsReceiver = (pipActionsReceiver ?: createPipReceiver())
                    .also {
                        registerReceiver(it, pipFilter)
                        isPipReceiverRegistered = true
                    }
            }
            super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    abstract fun resetPlayerState()

    override fun onUserLeaveHint() {
        // Auto-enters PiP when the user leaves the screen, but only if PiP is not already active,
        // the preference check passes, and no external owner handles the activity.
        if (!isInPictureInPictureMode && canEnterPictureInPicture(ExApplication.sharedPrefs) && !isHandledByExternalOwner) {
            enterPip()
        }
        super.onUserLeaveHint()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The system UI policy is reapplied on every focus change, in either direction.
        refreshSystemUi()
    }

    private fun updateControlsForOrientation() {
        // The live TV sheet is hidden in phone portrait and shown otherwise.
        playerControlView.setLiveTvSheetVisible(!isPhonePortrait())
    }

    private fun enterPip() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // The controls are hidden first so the PiP window shows only the video. The aspect
                // ratio is a fixed 16:9 whatever the video's ratio.
                hidePlayerControls()
                enterPictureInPictureMode(
                    PictureInPictureParams.Builder()
                        .setAspectRatio(Rational(16, 9))
                        .build()
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            // PictureInPictureParams needs API 26, so older devices get only this toast.
            Toast.makeText(this, "API 26 needed to perform PiP", Toast.LENGTH_SHORT).show()
        }
    }

    private fun animateControls(show: Boolean) {
        // A request made while a fade is still running is dropped, not queued.
        if (playerControlView.animation != null && !playerControlView.animation.hasEnded()) return
        val animation =
            if (show) AlphaAnimation(0.0f, 1.0f) else AlphaAnimation(1.0f, 0.0f)
        animation.duration = ANIMATION_DURATION
        animation.fillAfter = true
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                val ratingOverlayVisible = pgOverlay.visibility
                if (ratingOverlayVisible == View.VISIBLE || ratingOverlayVisible == View.INVISIBLE) {
                    pgOverlay.visibility = if (show) View.INVISIBLE else View.VISIBLE
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {
                // do nothing
            }

            override fun onAnimationEnd(animation: Animation?) {
                setOverlayVisibility(show)
                playerControlView.clearControlsAnimation()
            }
        })
        playerControlView.startControlsAnimation(animation)
        if (show) {
            // When showing, the live TV selection is refreshed as the fade begins.
            playerControlView.updateLiveTvSelection()
        }
    }

    /**
     * Reminder check: with the ALWAYS overlay type, visible age text, an overlay that is not GONE,
     * non-blank category text and no active job, progress from 600,000 to 601,000 ms or 1,200,000
     * to 1,201,000 ms shows the categories for 5 s. Example: progress 600,400 shows them. The job
     * outlives the 1,000 ms window, so later ticks in the same window do not restart it.
     */
    private fun updateRatingOverlay(currentProgressMs: Long) {
        val alwaysShowRating =
            ExApplication.sharedPrefs.playerOverlayType == PGRRatingOverlayType.ALWAYS
        if (alwaysShowRating && pgIcons.visibility == View.VISIBLE
            && pgOverlay.visibility != View.GONE && !ratingIcons.text.isNullOrBlank()
            && ratingTextJob?.isActive != true && pgIconJob?.isActive != true
            && (currentProgressMs in TEN_MINUTES_INTERVAL..(TEN_MINUTES_INTERVAL + HYSTERESIS)
                    || currentProgressMs in TWENTY_MINUTES_INTERVAL..(TWENTY_MINUTES_INTERVAL + HYSTERESIS))
        ) {
            ratingIcons.visibility = View.VISIBLE
            ratingTextJob = launchDelayedTask {
                ratingIcons.isGone = true
            }
        }
    }

    /**
     * Hides the category text when a progress reminder ends.
     */
    private var ratingTextJob: Job? = null

    /**
     * Startup exposure timer; while active it also blocks the progress reminders.
     */
    private var pgIconJob: Job? = null

    /**
     * The overlay type is read when the timer fires, not when it starts. STARTUP fades the whole
     * overlay out, ALWAYS hides only the category text, and any other type does nothing.
     */
    private fun launchRatingCheck() {
        if (pgIconJob?.isActive == true) return
        pgIconJob = launchDelayedTask {
            when (ExApplication.sharedPrefs.playerOverlayType) {
                PGRRatingOverlayType.STARTUP -> pgOverlay.fadeOut()
                PGRRatingOverlayType.ALWAYS -> ratingIcons.isGone = true
                else -> {}
            }
        }
    }

    /**
     * doAfter runs for each value the delayedZero flow emits. The returned Job is what the
     * isActive checks use, and it is cancelled with lifecycleScope.
     */
    private fun launchDelayedTask(doAfter: () -> Unit) = lifecycleScope.launch {
        delayedZero(PG_OVERLAY_EXPOSITION_TIME_SEC, TimeUnit.SECONDS).collect { doAfter() }
    }

    /**
     * Same as showAgeRatingText but with an age-only icon, and it leaves ratingIcons to the
     * caller.
     */
    private fun showAgeRatingFallback(age: Int, translator: TranslationService) {
        val label = translator.translate("sg.ui.pg.age_rating") + "  "
        val spannable = appendPgIcon(
            age,
            label,
            resources.getDimensionPixelSize(R.dimen.smallIconSize)
        )
        val hasLabelText = spannable != null && spannable.removePrefix(label).isNotEmpty()
        pgIcons.run {
            applyTextStyle(R.style.TextStyleSubtitleRegular)
            setTextOrHide(spannable)
            visibility =
                if (!hasLabelText || visibility != View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    /**
     * The list is found inside the controls view, while the guidelines are found in the activity
     * layout.
     */
    private fun setupDebugView() {
        debugView = playerControlView.findViewById(R.id.debug_view)!!
        guideline1 = findViewById<Guideline?>(R.id.debug_guideline1)
        guideline2 = findViewById<Guideline?>(R.id.debug_guideline2)
        debugView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        debugView.adapter = playerAdapter
        debugView.visibility =
            if (!playerAdapter.isEnabled()) View.GONE else View.VISIBLE
        // The adapter gets the list it feeds.
        playerAdapter.attachTo(debugView)
        if (guideline1 != null && guideline2 != null) {
            addBottomControlsListeners()
        } else {
            addBottomLayoutListener()
        }
    }

    /**
     * On each layout of the video frame, the controls' guideline follows the frame's bottom as a
     * fraction of the display, for example 608 / 1920 ≈ 0.317. The seek view matches the frame
     * height in phone portrait and fills its parent otherwise. The lambda reads the current
     * playerControlView, so a rebuilt controls view still gets updates. Nothing is attached if the
     * frame is missing.
     */
    private fun addContentFrameListener() {
        val frame =
            findViewById<AspectRatioFrameLayout>(R.id.exo_content_frame)
        frame?.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, _ ->
            playerControlView.setGuidelinePercent(bottom.toFloat() / resources.displayMetrics.heightPixels)
            tenSecSeekView.setLayoutHeight(
                if (isPhonePortrait()) frame.height else ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    companion object PlayerActivityCompanion {
        /**
         * ANIMATION_DURATION and PG_OVERLAY_DELAY are in milliseconds, and
         * PG_OVERLAY_EXPOSITION_TIME_SEC is in seconds.
         */
        private const val ANIMATION_DURATION = 500L
        private const val PG_OVERLAY_DELAY = 1000L
        private const val PG_OVERLAY_EXPOSITION_TIME_SEC = 5L

        /**
         * In milliseconds, since it extends the progress ranges in updateRatingOverlay.
         */
        private const val HYSTERESIS = 1000

        /**
         * 10,000 ms, 600,000 ms and 1,200,000 ms respectively.
         */
        private val BUTTON_SEEK_VALUE = TimeUnit.SECONDS.toMillis(10)
        private val TEN_MINUTES_INTERVAL = TimeUnit.MINUTES.toMillis(10)
        private val TWENTY_MINUTES_INTERVAL = TimeUnit.MINUTES.toMillis(20)
    }

    /** Full screen, except in phone portrait where the system bars stay. */
    protected fun refreshSystemUi() {
        if (!isPhonePortrait()) hideSystemUi()
    }

    /** Whether the player controls are showing. */
    protected fun isPlayerVisible(): Boolean = playerControlView.isVisible

    /** Opens the live TV sheet with the controls. */
    open fun showEpgOverlay(withAnimation: Boolean) {
        // The sheet is opened and onControlsShown still fires even when changeControlsVisibility
        // is ignored in PiP.
        playerControlView.setLiveTvSheetVisible(true)
        changeControlsVisibility(false, withAnimation)
        onControlsShown()
    }

    /** Shows the controls with the info of the playing asset. */
    open fun showInfoOverlay(withAnimation: Boolean) {
        // Both hooks fire even if the controls end hidden because shouldShowUi is false.
        changeControlsVisibility(false, withAnimation)
        onControlsShown()
        onInfoOpened()
    }

    /** Called after the info overlay opened. */
    open fun onInfoOpened() {}

    /** Called after the controls were shown by an overlay. */
    open fun onControlsShown() {}

    /** Whether the player runs inside another screen instead of full screen. */
    open fun isEmbedded(): Boolean = false
}
