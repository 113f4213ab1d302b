/*
 * Shows a player top bar: a title, plus a subtitle with rating icons, placed between a left icon
 * group and a right Toolbar whose menu holds cast, bookmark, favourite and quality items. bind
 * stores the PlayerDataModel, fills the texts in a coroutine scoped to this view, and refreshes
 * the menu items. Each item update goes through a nullable MenuItem field, so it does nothing
 * until bindMenuItems has found the items in the host's Menu. The cast visibility flag and the
 * bound model are kept in fields so that bindMenuItems can reapply them. The subtitle is shortened
 * again on every layout pass, and the side margins are set once the icon groups have been
 * measured.
 */
package app.norvator.tv.norvator.player.ui.controls

import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.PlayerDataModel
import app.norvator.tv.norvator.model.tvapi.DownloadAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.cast.CastState
import castui.CastIconAnimator
import app.config.FeatureConfig
import app.showcase.TintMode
import app.showcase.applyTint
import app.showcase.buildFont
import kotlinx.coroutines.launch
import app.prefs2.appendPgIcon
import app.prefs2.appendProgramIcon
import app.prefs2.age2
import app.prefs2.describedText
import app.prefs2.getEpisodeLabel
import nl.wellaria.vlaanderen.R
import app.player.ControlsListener
import app.player4.create
import app.ui.membericon.ObdeTroIcons
import app.di3.TranslationService
import tv.norvator.norvator_components.FontImageView
import app.util.canEnterPictureInPicture
import util.getToggleIconColor
import app.ui.viewScope

/**
 * JvmOverloads generates the one- to four-argument constructors used when the view is inflated
 * from XML.
 */
class PlayerToolbarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    companion object {
        private const val AMOUNT_BORDER_LEFT_PLUS_RIGHT = 2
        /**
         * At most this many menu items are shown as actions; past that, one slot is given up for
         * the overflow icon.
         */
        private const val MAX_ICONS_COUNT = 3
        /**
         * An ellipsis plus a space, appended after shortened subtitle text; its width is reserved
         * while shortening.
         */
        private const val DOTS = "\u2026 "
    }

    /**
     * Filled by the injection call in init, which runs before anything reads it.
     */
    lateinit var translator: TranslationService
    private val title: TextView
    private val subtitle: TextView
    private val backIcon: FontImageView
    private val pipIcon: FontImageView
    private val leftIcons: LinearLayout
    private val rightToolbar: Toolbar
    /**
     * When the layout provides this guideline, waitForLayout leaves the title margins alone.
     */
    private var guideline: Guideline? = null
    private var castItem: MenuItem? = null
    private var bookmarkItem: MenuItem? = null
    private var favItem: MenuItem? = null
    private var qualityItem: MenuItem? = null
    /**
     * Remembered so bindMenuItems can apply a visibility that was set before the cast item
     * existed.
     */
    private var isCastItemVisible = false
    private var controlItemsCallback: ControlsListener? = null
    private var playerDataModel: PlayerDataModel? = null
    /**
     * Held so each buildSubtitle can remove the previous listener; otherwise listeners would pile
     * up and reshorten old text.
     */
    private var subtitleLayoutListener: OnLayoutChangeListener? = null

    /**
     * Injected like translator; read when deciding whether the picture-in-picture icon is shown.
     */
    lateinit var flavorConstants: FeatureConfig

    private val castIconHelper = CastIconAnimator()
    /**
     * Order matters: updateOverflowActions keeps the earlier visible items as actions and moves
     * the later ones to the overflow.
     */
    private val overflowItems = ArrayList<MenuItem?>()

    init {
        // Injection comes first and inflation second, because findViewById below needs the
        // inflated children.
        ExApplication.AppComponentAccessor.getAppComponent().inject(this)
        inflate(context, R.layout.player_toolbar, this)
        title = findViewById(com.appsflyer.R.id.title)!!
        subtitle = findViewById(R.id.subtitle)!!
        backIcon = findViewById(R.id.back_icon)!!
        pipIcon = findViewById(R.id.pip_icon)!!
        leftIcons = findViewById(R.id.left_icons)!!
        rightToolbar = findViewById(R.id.right_toolbar)!!
        guideline = findViewById(R.id.guideline)
        // Runs after leftIcons and rightToolbar are assigned, since it reads their layout state.
        waitForLayout()

        rightToolbar.overflowIcon = buildFont(context, "e91c")

        // The animator reports which glyph the cast item should show; a null id falls back to a
        // fixed glyph.
        castIconHelper.setIconIdListener { iconText ->
            val iconTextAsString = iconText ?: "e92b"
            setCastConnectionIcon(iconTextAsString)
        }
    }

    fun getToolbar(): Toolbar {
        return rightToolbar
    }

    /**
     * The icon is refreshed even when the item is hidden, and the overflow split is recomputed
     * because visibility changed.
     */
    private fun updateFavItem(shouldShowFavIcon: Boolean, isFav: Boolean) {
        setFavIcon(isFav)
        favItem?.apply {
            isVisible = shouldShowFavIcon
            updateOverflowActions()
        }
    }

    // When more items are visible than fit, one slot is left for the overflow icon.
    private fun updateOverflowActions() {
        val visibleItems = overflowItems
            .filterNotNull()
            .filter { it.isVisible }

        // With four visible items this gives 2, so indexes 0 and 1 get IF_ROOM and 2 and 3 go to
        // the overflow; with three visible, all three get IF_ROOM.
        val showAsAction = if (visibleItems.size > MAX_ICONS_COUNT) {
            MAX_ICONS_COUNT - 1
        } else {
            MAX_ICONS_COUNT
        }

        visibleItems.forEachIndexed { index, item ->
            item.setShowAsAction(
                if (index < showAsAction) MenuItem.SHOW_AS_ACTION_IF_ROOM else MenuItem.SHOW_AS_ACTION_NEVER
            )
        }
    }

    private suspend fun buildSubtitle(asset: ShortAsset, episode: ShortAsset?) {
        // Read once, before any change, so every later layout pass measures with the same size.
        val initialTextSize = subtitle.textSize

        val subTitleText = StringBuilder()
        // ShortVod and DownloadAsset episodes get their episode label and title; other cases use
        // describedText of the episode, or of the asset when there is none. The trailing spaces
        // separate the text from the icons.
        if(episode is ShortVod || episode is DownloadAsset) {
            subTitleText.append("${episode!!.getEpisodeLabel().orEmpty()} ${episode.title}  ")
        } else {
            subTitleText.append("${(episode ?: asset).describedText}  ")
        }

        val text = subTitleText.toString()
        val ratingIconSize = (resources.getDimension(R.dimen.smallPlayerIconSize)).toInt()

        // The ObdeTroIcons flag chooses between text-type PG icons and program icons built from
        // the rating categories.
        val ratingIcons = if (ObdeTroIcons.isRatingIconsTextType) {
            context.appendPgIcon(
                (episode ?: asset).age2,
                iconSize = ratingIconSize
            )
        } else {
            context.appendProgramIcon(
                episode?.ratingCategories ?: asset.ratingCategories,
                (episode ?: asset).age2,
                iconSize = ratingIconSize,
                textColorRes = R.color.subtitleText
            )
        }

        // A null icon result is replaced by an empty string, so only the text is shown.
        subtitle.text = TextUtils.concat(SpannableStringBuilder(text), ratingIcons ?: "")

        subtitleLayoutListener?.let { subtitle.removeOnLayoutChangeListener(it) }
        subtitleLayoutListener = object : OnLayoutChangeListener {
            override fun onLayoutChange(
                p0: View?,
                p1: Int,
                p2: Int,
                p3: Int,
                p4: Int,
                p5: Int,
                p6: Int,
                p7: Int,
                p8: Int
            ) {
                // Each layout change reshortens the text and icons captured by this call, so new
                // widths, such as after margin changes, are handled.
                subtitle.ellipsizeTitle(text, ratingIcons, ratingIconSize, initialTextSize)
            }
        }.also { subtitle.addOnLayoutChangeListener(it) }
    }

    /**
     * For a ShortVod episode the title stays the asset's title, because the episode's own title
     * goes into the subtitle; any other episode shows its own title. With no episode, the asset's
     * title is used.
     */
    private fun resolveTitle(asset: ShortAsset, episode: ShortAsset?) = if (episode is ShortVod) {
        asset.title
    } else {
        episode?.title ?: asset.title
    }

    /**
     * Does nothing until bindMenuItems has found the quality item.
     */
    fun setQualityLevelIcon(level: Int, size: Int) {
        qualityItem?.apply {
            icon = create(context, level, size)
        }
    }

    /**
     * The favourite item is shown only for ShortChannel assets, and a DownloadAsset counts as
     * offline content.
     */
    fun bind(playerDataModel: PlayerDataModel) {
        this.playerDataModel = playerDataModel
        updateTitles(playerDataModel.asset, playerDataModel.episode)
        updateMenuState(
            playerDataModel.hasBookmark,
            playerDataModel.asset is DownloadAsset,
            playerDataModel.asset is ShortChannel,
            playerDataModel.isFav
        )
    }

    private fun updateTitles(asset: ShortAsset, episode: ShortAsset?) {
        // The title is set before buildSubtitle suspends; the coroutine is tied to this view
        // through viewScope.
        viewScope(this).launch {
            title.text = resolveTitle(asset, episode)
            buildSubtitle(asset, episode)
        }
    }

    private fun updateMenuState(
        hasBookmark: Boolean, isOfflineContent: Boolean, shouldShowFavIcon: Boolean,
        isFav: Boolean
    ) {
        updateBookmarkIcon(hasBookmark, isOfflineContent)
        setQualityIcon(isOfflineContent)
        updateFavItem(shouldShowFavIcon, isFav)
    }

    /**
     * Each side group aligns now if it is already laid out, or else on its first layout change,
     * removing its listener so it fires once. The last call uses the final widths of both groups.
     */
    private fun waitForLayout() {
        if (guideline != null) return

        if (ViewCompat.isLaidOut(leftIcons) && !leftIcons.isLayoutRequested) {
            alignTitleMargins()
        } else {
            leftIcons.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    p0: View,
                    p1: Int,
                    p2: Int,
                    p3: Int,
                    p4: Int,
                    p5: Int,
                    p6: Int,
                    p7: Int,
                    p8: Int
                ) {
                    p0.removeOnLayoutChangeListener(this)
                    alignTitleMargins()
                }
            })
        }
        if (ViewCompat.isLaidOut(rightToolbar) && !rightToolbar.isLayoutRequested) {
            alignTitleMargins()
        } else {
            rightToolbar.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    p0: View,
                    p1: Int,
                    p2: Int,
                    p3: Int,
                    p4: Int,
                    p5: Int,
                    p6: Int,
                    p7: Int,
                    p8: Int
                ) {
                    p0.removeOnLayoutChangeListener(this)
                    alignTitleMargins()
                }
            })
        }
    }

    /**
     * Uses a fresh Paint that carries only the given size, and truncates the width to an Int.
     */
    private fun measureTextWidth(text: String, textSize: Float): Int {
        val paint = Paint()
        paint.textSize = textSize
        return paint.measureText(text).toInt()
    }

    private fun alignTitleMargins() {
        // The wider side is applied to both sides so the texts stay centred; for example, left 96
        // px and right 144 px give 144 px margins on each side.
        val minButtonWidth = leftIcons.width.coerceAtLeast(rightToolbar.width)
        val titleParams = title.layoutParams as LayoutParams
        titleParams.setMargins(minButtonWidth, 0, minButtonWidth, 0)
        title.layoutParams = titleParams

        val subTitleParams = subtitle.layoutParams as LayoutParams
        subTitleParams.setMargins(minButtonWidth, 0, minButtonWidth, 0)
        subtitle.layoutParams = subTitleParams
    }

    private fun setQualityIcon(isOfflineContent: Boolean) {
        qualityItem?.apply {
            isVisible = false
        }
    }

    /**
     * The flag is stored even while the item is null.
     */
    fun setCastItemVisible(shouldShow: Boolean) {
        isCastItemVisible = shouldShow
        castItem?.apply {
            isVisible = shouldShow
            updateOverflowActions()
        }
    }

    fun setControlItemsCallback(controlItemsCallback: ControlsListener) {
        this.controlItemsCallback = controlItemsCallback
        setupListeners(controlItemsCallback)
    }

    /**
     * Optional icons are enabled so that items moved to the overflow still show their glyphs.
     */
    fun bindMenuItems(
        menu: Menu, isOfflineContent: Boolean, hasBookmark: Boolean,
        isFav: Boolean
    ): Boolean {
        (menu as? MenuBuilder)?.setOptionalIconsVisible(true)
        castItem = menu.findItem(R.id.menu_cast).apply {
            icon = buildFont(context, "e912")
        }
        bookmarkItem = menu.findItem(R.id.menu_bookmark).apply {
            icon = buildFont(context, "e96b")
            title = translator.translate("sg.ui.action.bookmark")
        }
        favItem = menu.findItem(R.id.menu_fav).apply {
            icon = buildFont(context, "e916")
            title = translator.translate("sg.ui.channels.favorite")
        }
        qualityItem = menu.findItem(R.id.menu_quality).apply {
            icon = create(context)
            title = translator.translate("sg.ui.player.videoquality")
        }
        // Cleared first so repeated calls don't add duplicate entries.
        overflowItems.apply {
            clear()
            addAll(listOf(castItem, bookmarkItem, favItem, qualityItem))
        }

        // Reapplies stored state to the new items. Before bind, playerDataModel is null, so the
        // favourite item is hidden.
        setCastItemVisible(isCastItemVisible)
        updateBookmarkIcon(hasBookmark, isOfflineContent)
        updateFavItem(
            playerDataModel?.asset is ShortChannel,
            isFav
        )
        setQualityIcon(isOfflineContent)

        updateOverflowActions()
        return true
    }

    /**
     * The animator calls back into setCastConnectionIcon through the listener set in init.
     */
    fun setCastIcon(castState: CastState) {
        castIconHelper.onCastStateChanged(castState)
    }

    private fun setCastConnectionIcon(icon: String) {
        castItem?.apply {
            this.icon = buildFont(context, icon)
        }
    }

    /**
     * Picks one of two glyphs by isFav and tints it with the toggle colour for that state.
     */
    fun setFavIcon(isFav: Boolean) {
        favItem?.apply {
            val favIcon = buildFont(context, if (isFav) "e917" else "e916")
            favIcon.applyTint(
                context.getToggleIconColor(isFav),
                TintMode.SRC_IN
            )
            icon = favIcon
        }
    }

    private fun setBackIconListener(controlItemsCallback: ControlsListener) {
        backIcon.setOnClickListener {
            controlItemsCallback.onInfoClicked()
        }
    }

    private fun setPIPIconListener(controlItemsCallback: ControlsListener) {
        // The click listener is set only from API 26 on; there, visibility also depends on
        // canEnterPictureInPicture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pipIcon.setOnClickListener {
                controlItemsCallback.onHide()
            }
            pipIcon.visibility = if (context.canEnterPictureInPicture(flavorConstants)) {
                VISIBLE
            } else {
                GONE
            }
        } else {
            pipIcon.visibility = GONE
        }
    }

    private fun setupListeners(controlItemsCallback: ControlsListener) {
        setBackIconListener(controlItemsCallback)
        setPIPIconListener(controlItemsCallback)
    }

    /**
     * Handled ids call the stored callback and return true; any other id returns false so the
     * caller can handle it.
     */
    fun onMenuItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_fav -> {
                controlItemsCallback?.onPlayClicked()
                true
            }
            R.id.menu_cast -> {
                controlItemsCallback?.onShow()
                true
            }
            R.id.menu_bookmark -> {
                controlItemsCallback?.onRetry()
                true
            }
            else -> false
        }
    }

    /**
     * Hidden for offline content; the glyph and tint follow hasBookmark.
     */
    fun updateBookmarkIcon(hasBookmark: Boolean, isOfflineContent: Boolean) {
        bookmarkItem?.apply {
            isVisible = !isOfflineContent
            val bmIcon = buildFont(context, if (hasBookmark) "e96c" else "e96b")
            bmIcon.applyTint(
                context.getToggleIconColor(hasBookmark),
                TintMode.SRC_IN
            )
            icon = bmIcon
        }
    }

    // Shortens the shown text until it fits together with the dots and the rating icons.
    private fun TextView.ellipsizeTitle(
        text: String,
        ratingIcons: SpannableStringBuilder?,
        ratingIconSize: Int,
        initialTextSize: Float
    ) {
        // Reserves twice the icon size for each character of the icon spannable; for example,
        // length 2 with size 24 gives 96 px.
        val space = ratingIconSize * ((ratingIcons?.length ?: 0) * 2)
        // When the full text already fits, the view keeps the text from buildSubtitle, without
        // dots.
        val dotsSpace = measureTextWidth(DOTS, initialTextSize)

        // The measured string is the full text without the rating icons, whose space is reserved
        // separately.
        if (width < measureTextWidth(
                text,
                initialTextSize
            ) + space + dotsSpace
        ) {
            var value = text
            // Drops one trailing character per pass. If the width is still 0 or the text runs out,
            // it falls back to the full text and stops; for example, width 0 ends the loop at
            // once.
            while (width < measureTextWidth(value, initialTextSize) + space + dotsSpace) {
                if (width > 0 && value.isNotEmpty()) {
                    value = value.substring(0, value.length - 1)
                } else {
                    value = text
                    break
                }
            }
            val builder = SpannableStringBuilder()
            builder.apply {
                builder.append(value)
                builder.append(DOTS)
                if (ratingIcons != null) {
                    append(ratingIcons)
                }
            }
            // Skips assigning identical text, so a pass that changes nothing leaves the view
            // untouched.
            if (this.text.toString() != builder.toString()) {
                this.text = builder
            }
        }
    }

}
