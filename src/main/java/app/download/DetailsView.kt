/*
 * A header view for a details screen that shows an asset's title, owner icon, metadata line,
 * description, credits, poster, main rent/play button and watch-progress bar. The init block
 * inflates the layout, caches the child views and binds the action row once. setData is the
 * per-item entry point. It takes the scroll listener off, picks the live or regular progress
 * container, fills every section, re-adds the scroll listener when the poster loads, and finally
 * reports the title to the callback. While the view is attached, the scroll listener keeps telling
 * the callback whether the poster is still on screen.
 */
package app.download

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.VodAsset
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.norvator.tv.norvator.model.tvapi.pickImageUrl
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.norvator.tv.norvator.tvapi.details.DetailsCallbacks
import app.norvator.tv.norvator.tvapi.details.view.DetailsActionView
import app.prefs2.describeAsset
import app.prefs2.age2
import app.auth.xml.getAssetLabel2
import app.prefs2.appendPgIcon
import app.prefs2.appendIconText
import app.prefs2.durationText
import app.prefs2.hasValidDeals
import app.prefs2.isFuture
import app.prefs2.isPartOfVodSeries
import app.prefs2.isPast
import app.prefs2.getQualityIcon
import app.prefs2.getTitleOrSeriesTitle
import app.ui.input.setDebouncedClickListener
import com.appsflyer.R.id as AppsFlyerIds
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.google.android.material.button.MaterialButton
import app.cast.ui2.formatCreditLine
import app.details.DetailsActionModel
import app.ui.membericon.DateLabelFormatter
import app.ui.imageoverlay.applyTextStyle
import app.ui.imageoverlay.setStopProgress
import app.ui.isTablet
import app.ui.imageoverlay.createFallbackDrawable
import app.ui.imageoverlay.durationMillis
import app.ui.imageoverlay.genresOf
import app.ui.imageoverlay.inflateLayout
import app.ui.imageoverlay.matchWidthWrapHeight
import app.ui.imageoverlay.setTextOrHide
import app.ui.imageoverlay.yearString
import app.config.FeatureConfig
import app.showcase.FontDrawable
import ds.glide.GlideImages
import ds.glide.GlideManagers
import ds.glide.applyScaleType
import ds.glide.loadImageDefault
import java.util.concurrent.TimeUnit
import nl.wellaria.vlaanderen.R
import nl.wellaria.vlaanderen.R.id as IdRes
import app.util.getBrandColor
import app.util.getFontFromAttr
import glide.LinearGradientTransformation
import app.di3.TranslationService
import com.bumptech.glide.load.engine.DiskCacheStrategy

@SuppressLint("ViewConstructor")
class DetailsView @JvmOverloads constructor(
    private val translator: TranslationService,
    private val callback: DetailsCallbacks.ActionCallback,
    flavorConstants: FeatureConfig,
    detailsActionModel: DetailsActionModel,
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs) {

    /**
     * Every child reference is nullable because bindViews fills it with findViewById. If an id is
     * missing from the layout, the field stays null and each ?. call on it is quietly skipped.
     */
    private var detailsTitleContainer: ConstraintLayout? = null
    private var title: TextView? = null
    private var blurredBackground: AppCompatImageView? = null
    private var posterContainer: ImageView? = null
    private var description: AppCompatTextView? = null
    private var moreButton: MaterialButton? = null
    private var rentButton: MaterialButton? = null
    private var rentLayout: ConstraintLayout? = null
    private var availability: TextView? = null
    private var editorialPhrase: TextView? = null
    private var creditsContainer: LinearLayout? = null
    /**
     * These three are not set by bindViews. bindProgressIndicator reassigns them on every setData,
     * so they stay null until the first call.
     */
    private var progressbarIndicator: LinearLayout? = null
    private var progressbar: ProgressBar? = null
    private var progressbarText: TextView? = null
    private var ownerIcon: ImageView? = null
    private var actionView: DetailsActionView? = null

    /**
     * Inflation must come before bindViews, because findViewById only searches children that
     * already exist.
     */
    init {
        inflateLayout(R.layout.details_title_container_view, true)
            .matchWidthWrapHeight()

        bindViews()

        actionView?.bind(detailsActionModel, translator, flavorConstants, callback, fromTitleView = true)

        // The bottom padding is half of the other sides. For a spaceDouble of 32 px the container
        // gets 32, 32, 32, 16. The title only gets horizontal padding and keeps its own top and
        // bottom.
        val padding = resources.getDimensionPixelSize(R.dimen.spaceDouble)
        detailsTitleContainer?.setPadding(padding, padding, padding, padding / 2)
        title?.setPadding(padding, title?.paddingTop ?: 0, padding, title?.paddingBottom ?: 0)
    }

    fun setData(detailsItem: DetailsItem) {
        // This removal pairs with the add at the end of setPosterAndBackground, so repeated
        // setData calls leave a single registration.
        viewTreeObserver.removeOnScrollChangedListener(onScrollChangedListener)
        // This has to run before setRentModel, which ends with setProgressIndicatorVisibility and
        // reads the progress fields set here.
        bindProgressIndicator(detailsItem)
        val shortAsset = detailsItem.shortAsset
        val episode = detailsItem.episode
        // The episode is shown only when the button model asks for episode info and an episode
        // exists. The progress and rent checks further down use episode ?: shortAsset instead,
        // without that flag.
        val playingAsset = if (detailsItem.buttonModel?.shouldShowEpisodeInfo == true && episode != null) episode else shortAsset
        actionView?.buildActions(detailsItem)
        bindHeader(shortAsset, episode, playingAsset.getAssetLabel2())
        moreButton?.apply {
            text = translator.translate("sg.ui.content.moreinfo")
            setOnClickListener { callback.onItemAction(detailsItem) }
        }
        description?.setTextOrHide(playingAsset.describeAsset(context))
        setupRoleView(detailsItem)
        bindMetadata(shortAsset, detailsItem, playingAsset.durationText.orEmpty())
        setPosterAndBackground(detailsItem)
        setRentModel(detailsItem)
        // When an episode exists, its title or series title is reported; otherwise the main
        // asset's title is.
        callback.onTitleAction(episode?.getTitleOrSeriesTitle() ?: shortAsset.title)
    }

    private fun bindViews() {
        detailsTitleContainer = findViewById(IdRes.details_title_container)
        title = findViewById(AppsFlyerIds.title)
        posterContainer = findViewById(IdRes.poster_container)
        blurredBackground = findViewById(IdRes.blurred_background_image_view)
        description = findViewById(IdRes.description)
        rentLayout = findViewById(IdRes.rent_layout)
        availability = findViewById(IdRes.availability)
        editorialPhrase = findViewById(IdRes.editorial_phrase)
        ownerIcon = findViewById(IdRes.owner_icon)
        actionView = findViewById(IdRes.action_view)
        creditsContainer = findViewById(IdRes.credits_container)
        moreButton = findViewById(IdRes.more_info_button)
        rentButton = findViewById(IdRes.rent_button)
    }

    /**
     * The title always comes from the main asset, even when description and duration come from the
     * episode.
     */
    private fun bindHeader(shortAsset: ShortAsset, episode: ShortAsset?, assetLabel: AssetLabel?) {
        title?.setShortenedText(shortAsset.title)
        shrinkTitleIfNeeded()
        bindOwnerIcon(shortAsset, episode)
        val shouldEnlarge = shortAsset is ShortChannel
    }

    /**
     * Builds one line of the form "genre   year   seasons   duration   " followed by a PG icon and
     * a quality icon. Each text part is dropped when blank. Year and duration are left out for
     * parts of a VOD series. The genre is the first genre's label, or its title, passed through
     * the translator.
     */
    private fun bindMetadata(asset: ShortAsset, detailsItem: DetailsItem, durationText: String) {
        val genreText = asset.genresOf?.firstOrNull()
            ?.let { it.label ?: it.title }
            ?.let { translator.translate(it) }
            ?.withSpacing()
        val yearText = if (!asset.isPartOfVodSeries()) asset.yearString?.withSpacing() else ""
        val seasonsText = detailsItem.seasonsText()?.withSpacing()
        val durationGroup = if (!asset.isPartOfVodSeries()) durationText.withSpacing() else ""
        val textData = SpannableStringBuilder()
            .appendIfNotBlank(genreText)
            .appendIfNotBlank(yearText)
            .appendIfNotBlank(seasonsText)
            .appendIfNotBlank(durationGroup)
        context.appendPgIcon(asset.age2, iconSize = resources.getDimensionPixelSize(R.dimen.verySmallIconSize), oldBuilder = textData)
        // The separator after the PG icon is added only for a positive age, so items with no
        // rating get no trailing gap.
        if (asset.age2 > 0) textData.append("   ")
        asset.getQualityIcon()?.let {
            context.appendIconText(
                iconCode = it,
                iconSize = resources.getDimensionPixelSize(R.dimen.HDHeightIconSize),
                oldBuilder = textData,
                textColorRes = R.color.subtitleText
            )
        }
        editorialPhrase?.setTextOrHide(textData)
    }

    /**
     * Sets up the availability text and the main button. The button's look, text, icon and click
     * target all come from buttonModel and rentModel.
     */
    private fun setRentModel(detailsItem: DetailsItem) {
        val rentModel = detailsItem.rentModel
        val brandColor = context.getBrandColor()
        val isSeriesParent = detailsItem.shortAsset is ShortSeriesEpg
        when {
            // Availability is hidden for EPG items and series EPG parents. Every other item shows
            // its end-time text.
            isSeriesParent || detailsItem.shortAsset is ShortEpg -> {
                availability?.visibility = GONE
            }

            else -> {
                availability?.setShortenedText(detailsItem.getEndTimeText())
            }
        }

        rentLayout?.apply {
            visibility = if (shouldShowRentLayout(detailsItem)) VISIBLE else GONE
            // The !! throws if the rent layout has no rent_button_subtitle child.
            val subtitle: TextView = findViewById<TextView>(IdRes.rent_button_subtitle)!!
            subtitle.setTextOrHide(detailsItem.buttonModel?.buttonSubtitle)
            rentButton?.apply {
                // The button is enabled only when highlightButton is true. A null buttonModel
                // leaves it disabled with the transparent stroke background.
                isEnabled = detailsItem.buttonModel?.highlightButton ?: false
                if (!isEnabled) {
                    background = ContextCompat.getDrawable(context, R.drawable.slim_stroke_transparent)
                    backgroundTintList = null
                } else {
                    // An enabled button uses the brand tint and the brand text colour when a brand
                    // colour exists. Without one, it falls back to watch_button_color and keeps
                    // its current text colour.
                    backgroundTintList = brandColor?.let {
                        setTextColor(ContextCompat.getColor(context, R.color.buttonTextBrandColor))
                        ColorStateList.valueOf(ContextCompat.getColor(context, it))
                    } ?: ColorStateList.valueOf(ContextCompat.getColor(context, R.color.watch_button_color))
                }
                detailsItem.buttonModel?.let {
                    // A highlighted button uses the brand font and any other uses the medium font.
                    // Both the font and the text size depend on buttonModel fields.
                    typeface = context.getFontFromAttr(if (it.highlightButton) R.attr.brandFont else R.attr.mediumFont)
                }
                text = detailsItem.buttonModel?.buttonText
                setTextSize(TypedValue.COMPLEX_UNIT_SP, if (detailsItem.buttonModel?.showPlayIcon == true) 16f else 14f)
                // The icon colour is the brand text colour only when a brand colour exists and the
                // button is enabled. With no icon code, the icon is cleared so a previous item's
                // icon does not linger.
                detailsItem.buttonModel?.icon?.let { iconUnicode ->
                    icon = FontDrawable.FontDrawableBuilder(context, iconUnicode).apply {
                        color = if (brandColor != null && isEnabled) {
                            context.getColor(R.color.buttonTextBrandColor)
                        } else {
                            context.getColor(R.color.solid_button_text_color_selector)
                        }
                    }.build()
                } ?: run {
                    icon = null
                }
                // Clicks are debounced to one per 1000 ms and checked in order. A rent model with
                // showRentingForm opens renting first. Otherwise a poster drawable icon means go
                // back, and anything else means refresh.
                setDebouncedClickListener(debounceInterval = 1000) {
                    when {
                        rentModel != null && rentModel.showRentingForm -> callback.onRentAction(rentModel)
                        detailsItem.buttonModel?.posterDrawableIcon != null -> callback.onBackAction()
                        else -> callback.onRefreshAction()
                    }
                }
            }
        }

        setProgressIndicatorVisibility(detailsItem)
    }

    /**
     * Returns null when the episode is not an EPG item, which callers treat as no objection.
     * Otherwise it returns true for an event that is not over yet, or for a past one that has
     * replay and valid deals.
     */
    private fun isReplayAvailable(detailsItem: DetailsItem): Boolean? {
        val epg = detailsItem.episode as? ShortEpg ?: return null
        return !epg.isPast || (epg.replay && epg.hasValidDeals)
    }

    /**
     * Shows exactly one of the live and regular progress containers and hides the other. It then
     * looks up progress_bar and progressbar_text inside the chosen one, so both layouts need those
     * ids.
     */
    private fun bindProgressIndicator(detailsItem: DetailsItem) {
        progressbarIndicator = if (detailsItem.isLiveStream()) {
            findViewById<LinearLayout>(IdRes.progress_indicator)?.visibility = GONE
            findViewById(IdRes.progress_indicator_live)
        } else {
            findViewById<LinearLayout>(IdRes.progress_indicator_live)?.visibility = GONE
            findViewById(IdRes.progress_indicator)
        }
        progressbarIndicator?.visibility = VISIBLE

        progressbar = progressbarIndicator?.findViewById(IdRes.progress_bar)
        progressbarText = progressbarIndicator?.findViewById(IdRes.progressbar_text)
    }

    /**
     * Only the bar and its text are toggled here. The chosen container stays visible from
     * bindProgressIndicator, even when there is no progress to show.
     */
    private fun setProgressIndicatorVisibility(detailsItem: DetailsItem) {
        val shouldShowProgress = detailsItem.buttonModel?.continueWatching == true || detailsItem.isLiveStream()
        progressbar?.visibility = if (shouldShowProgress) VISIBLE else GONE
        progressbarText?.visibility = if (shouldShowProgress) VISIBLE else GONE
        if (shouldShowProgress) setProgressIndicatorInfo(detailsItem)
    }

    /**
     * Live items get a translated live label. Everything else gets the remaining time, computed
     * from the stop marker.
     */
    private fun setProgressIndicatorInfo(detailsItem: DetailsItem) {
        val playingAsset = detailsItem.episode ?: detailsItem.shortAsset
        if (!detailsItem.isLiveStream()) {
            progressbarText?.let {
                it.setTextOrHide(detailsItem.remainingTimeText(playingAsset.durationMillis))
            }
        } else {
            progressbarText?.text = translator.translate("sg.ui.label.live")
        }
        progressbar?.setStopProgress(
            stopMarker = detailsItem.stopMarker,
            shortAsset = playingAsset,
            isLiveStream = detailsItem.isLiveStream()
        )
    }

    // Remaining time is measured from the stop marker position, null when nothing is left
    private fun DetailsItem.remainingTimeText(assetDuration: Long?): String? {
        // Duration is taken from the marker's non-zero duration first, then the asset duration,
        // then 0. For a duration of 5,400,000 ms and a position of 1,800,000, the remainder is
        // 3,600,000 ms, which is 60 minutes. Integer division drops any partial minute, so 59,999
        // ms shows as 0 minutes.
        val duration = stopMarker?.nonZeroDuration ?: assetDuration ?: 0L
        val remaining = duration - (stopMarker?.position ?: 0L)
        return remaining.takeIf { it > 0L }?.let { formatTimeLeft(it / TimeUnit.MINUTES.toMillis(1L)) }
    }

    /**
     * Minutes are split into hours and minutes: 95 becomes 1 h 35 m and uses the hm key, 60
     * becomes 1 h 0 m and uses the h key, and 45 uses the m key.
     */
    private fun formatTimeLeft(durationInMinutes: Long) = run {
        val hours = durationInMinutes / 60
        val minutes = durationInMinutes % 60
        when {
            hours > 0L && minutes > 0L -> translator.translate("sg.ui.stopmarker.timeleft.hm", hours, minutes)
            hours > 0L -> translator.translate("sg.ui.stopmarker.timeleft.h", hours)
            else -> translator.translate("sg.ui.stopmarker.timeleft.m", minutes)
        }
    }

    /**
     * The rent layout is shown only when buttonModel has a button, the deal check passes, and
     * replay is not explicitly unavailable. A future EPG event always passes the deal check. A
     * live EPG event with a channel passes unless the channel's hasValidDeals is false, so null
     * counts as valid. Any other EPG event uses its own deals, and non-EPG items always pass.
     */
    private fun shouldShowRentLayout(detailsItem: DetailsItem): Boolean {
        val playingAsset = detailsItem.episode ?: detailsItem.shortAsset
        val isEventOnLiveStreamWithValidRentDeal = when {
            playingAsset is ShortEpg && playingAsset.isFuture -> true
            playingAsset is ShortEpg && playingAsset.isLiveStream() && detailsItem.channel != null ->
                detailsItem.channel?.hasValidDeals != false
            playingAsset is ShortEpg -> playingAsset.hasValidDeals
            else -> true
        }
        val isValidReplayAsset = isReplayAvailable(detailsItem)
        return detailsItem.buttonModel?.hasButton == true &&
                isEventOnLiveStreamWithValidRentDeal &&
                isValidReplayAsset != false
    }

    /**
     * An empty list gives null and a single season gives the singular text. For several seasons,
     * [1,2,3] gives 3-1 == 2 and so a range from 1 to 3. [1,3,4] fails that test and gives "3"
     * plus the translated seasons word. The range test assumes ascending numbers with no
     * duplicates.
     */
    private fun DetailsItem.seasonsText(): String? {
        return when (seasonNumbers.size) {
            0 -> null
            1 -> translator.translate("sg.ui.season.subst", seasonNumbers[0])
            else -> seasonNumbers.run {
                when {
                    last() - first() == size - 1 ->
                        translator.translate("sg.ui.seasons.subst", first(), last())

                    else -> "${size} ${translator.translate("sg.ui.seasons")}"
                }
            }
        }
    }

    /**
     * Returns the same builder so calls can be chained, and skips null or blank parts.
     */
    private fun SpannableStringBuilder.appendIfNotBlank(text: CharSequence?): SpannableStringBuilder {
        if (!text.isNullOrBlank()) append(text)
        return this
    }

    /**
     * Blank input becomes null and anything else gets three trailing spaces. This is the gap
     * between the parts of the metadata line.
     */
    private fun CharSequence.withSpacing() = takeIf { !isBlank() }?.let { "$it   " }

    /**
     * On phones, a title longer than two lines is set to 26sp. The null branch only gives the if
     * its other value, and the result is not used.
     */
    private fun DetailsView.shrinkTitleIfNeeded() =
        if ((title?.lineCount ?: 0) > 2 && !context.resources.displayMetrics.isTablet()) {
            title?.setTextSize(
                TypedValue.COMPLEX_UNIT_SP, 26f
            )
        } else {
            null
        }

    /**
     * Clears old rows and then adds at most MAX_CREDITS lines, one per credit in order. Each line
     * is limited to MAX_CREDITS_ITEMS names by formatCreditLine. With no cast data the container
     * is left empty.
     */
    private fun setupRoleView(itemData: DetailsItem) {
        creditsContainer?.removeAllViews()
        itemData.modalCastData?.credits?.forEachIndexed { index, credit ->
            if (index < MAX_CREDITS) {
                createRoleCastView().apply {
                    text = formatCreditLine(
                        translator,
                        credit,
                        MAX_CREDITS_ITEMS,
                        this@DetailsView.context.resources.displayMetrics.isTablet()
                    )
                }.also {
                    creditsContainer?.addView(it)
                }
            }
        }
    }

    /**
     * The style is applied both through the theme wrapper and through applyTextStyle. Each row
     * gets a generated id so it does not clash with other views.
     */
    private fun createRoleCastView(): TextView =
        AppCompatTextView(ContextThemeWrapper(context, R.style.RoleCastStyle)).apply {
            this.id = View.generateViewId()
            applyTextStyle(R.style.RoleCastStyle)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }

    /**
     * The poster is center-cropped and then overlaid with two gradients. A fallback drawable
     * scaled CENTER_INSIDE is given through apply. The scroll listener is registered only after
     * this request is set up, so setData leaves exactly one listener in place.
     */
    private fun setPosterAndBackground(detailsItem: DetailsItem) {
        posterContainer?.let {
            GlideImages.load(detailsItem.posterUrl, GlideManagers.getManagerFromContext(context))
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(
                    GlideManagers.getManagerFromContext(context)
                        .load(createFallbackDrawable(context))
                        .applyScaleType(ImageView.ScaleType.CENTER_INSIDE)
                ).withTransformations(
                    CenterCrop(),
                    LinearGradientTransformation(
                        1f,
                        0.6f,
                        ContextCompat.getColor(context, R.color.bottomBarColor)
                    ),
                    LinearGradientTransformation(
                        0.1f,
                        0.35f,
                        ContextCompat.getColor(context, R.color.playerBackgroundOverlay),
                        ContextCompat.getColor(context, R.color.detailsPosterGradientEnd)
                    )
                )
                .into(it)
        }
        viewTreeObserver.addOnScrollChangedListener(onScrollChangedListener)
    }

    /**
     * Property initializers and init blocks run in textual order. This property is therefore not
     * yet set while the init block above runs, and must not be used from there.
     */
    private val onScrollChangedListener: ViewTreeObserver.OnScrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
        callback.setActionsVisible(isVisibleOnScreen(posterContainer))
    }

    /**
     * Removing before adding keeps a single registration when the view is attached again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.removeOnScrollChangedListener(onScrollChangedListener)
        viewTreeObserver.addOnScrollChangedListener(onScrollChangedListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnScrollChangedListener(onScrollChangedListener)
        super.onDetachedFromWindow()
    }

    /**
     * Returns false for a null or hidden view. Otherwise it checks whether the view's visible
     * window rectangle overlaps a rectangle of this view's own width and height placed at the
     * origin.
     */
    fun isVisibleOnScreen(view: View?): Boolean {
        if (view == null || !view.isShown) {
            return false
        }

        val actualPosition = Rect()
        view.getGlobalVisibleRect(actualPosition)
        val screen = Rect(0, 0, width, height)
        return actualPosition.intersect(screen)
    }

    /**
     * The icon URL comes from the first source that is present: the VOD owner's image, then the
     * asset's first overlay, then the episode's first overlay, then a landscape image sized for
     * the icon view.
     */
    private fun bindOwnerIcon(shortAsset: ShortAsset, episode: ShortAsset?) {
        ownerIcon?.let { icon ->
            val url =
                (shortAsset as? VodAsset)?.assetOwner?.pickImageUrl()?.url
                    ?: shortAsset.overlays.firstOrNull()?.url
                    ?: episode?.overlays?.firstOrNull()?.url
                    ?: shortAsset.images.getImageAndPickQuality(AssetImageType.LANDSCAPE)
                        .urlForViewOrNull(icon)

            icon.loadImageDefault(url)
        }
    }

    /**
     * MAX_CREDITS limits how many credit rows are added. MAX_CREDITS_ITEMS is the limit passed to
     * formatCreditLine for each row.
     */
    companion object {
        private const val MAX_CREDITS = 2
        private const val MAX_CREDITS_ITEMS = 3
    }
}
