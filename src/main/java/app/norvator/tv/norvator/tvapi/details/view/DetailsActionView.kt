/*
 * Builds the row of action buttons on a details screen. Each button is a TextView from the
 * inflated layout that gets shown or hidden, given an end icon and given a click handler. bind
 * must run first: it stores the model, translator, feature config and callback, and sets the
 * default button texts. buildActions or buildActionsFor then branches on the asset type into the
 * add* helpers. These fill ActionItem objects, append the shown ones to the returned list and
 * attach them to views through bindAction. Clicks are forwarded to the stored callback, and tips
 * are registered with the hosting TvApiDetailsActivity's showcase.
 */
package app.norvator.tv.norvator.tvapi.details.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.tvapi.details.DetailsCallbacks
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import app.prefs2.isFuture
import app.prefs2.isFutureOrLive
import app.norvator.tv.norvator.model.tvapi.isPast
import colors.getStateColor
import colors.getThemeColor
import app.config.FeatureConfig
import app.download.DownloadItemView
import app.showcase.buildFont
import java.io.Serializable
import app.details.DetailsActionModel
import nl.wellaria.vlaanderen.R
import app.ui.membericon.TipShowcaseHelper
import app.di3.TranslationService
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.download_to_go.exoplayer.model.DownloadStateUtils
import app.ui.imageoverlay.inflateLayout
import app.ui.imageoverlay.setEndDrawable

class DetailsActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Stays null until bind runs; every click handler calls it with a safe call, so a click before
     * bind does nothing.
     */
    private var callback: DetailsCallbacks.ActionCallback? = null
    /**
     * Supplies the label texts. While it is null, the labels that depend on it fall back to "" in
     * recordLabel or to null elsewhere.
     */
    private var model: DetailsActionModel? = null

    /**
     * Checked in order: single-recorded, not series-recorded and past gives removeLabel;
     * series-recorded or not single-recorded gives the item's own recordingLabel; the only
     * remaining case, single-recorded and not past, gives recordAddedLabel.
     */
    private fun recordLabel(detailsItem: DetailsItem, isPastAsset: Boolean) = when {
        !detailsItem.isSeriesRecorded && detailsItem.isSingleRecorded && isPastAsset -> model?.removeLabel ?: ""
        detailsItem.isSeriesRecorded || !detailsItem.isSingleRecorded -> detailsItem.recordingLabel
        else -> model?.recordAddedLabel ?: ""
    }
    /**
     * A series recording takes precedence, so a series-recorded past item still gets the first
     * icon rather than the remove icon.
     */
    private fun recordIcon(detailsItem: DetailsItem, isPastAsset: Boolean) = when {
        detailsItem.isSeriesRecorded -> "e915"
        detailsItem.isSingleRecorded && isPastAsset -> removeRecordingsIcon()
        else -> "e914"
    }
    /**
     * Shared by recordIcon and the remove-recordings button, so both show the same icon.
     */
    private fun removeRecordingsIcon() = "e918"

    /**
     * Tips are registered only when both this and translator are non-null, which after bind is
     * always the case.
     */
    private var flavorConstants: FeatureConfig? = null
    private var translator: TranslationService? = null

    /**
     * Set by bind. Gates the bookmark action in the EPG, VOD and series-with-episode paths.
     */
    private var fromTitleView = false

    init {
        // Attaching to root makes the layout's TextViews direct children of this view, which the
        // findViewById calls and the children check in buildActionsFor rely on.
        inflateLayout(R.layout.details_action_container_view, attachToRoot = true)
        orientation = HORIZONTAL
        val paddingH = context.resources.getDimensionPixelSize(R.dimen.spaceDouble)
        setPadding(
            paddingH,
            context.resources.getDimensionPixelSize(R.dimen.spaceOneAndAHalf),
            paddingH,
            0
        )
        gravity = Gravity.CENTER_HORIZONTAL
        // Dividers are drawn only between children, not at the ends.
        showDividers = SHOW_DIVIDER_MIDDLE
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.div_half_linear_layout)

        // model is still null here, so the label is null and onClick keeps its empty default; the
        // remove button does nothing until addPvrActions binds it again.
        bindAction(findViewById<TextView>(R.id.remove_item)!!, ActionItem.RecordAction().apply{label = model?.removeLabel})
    }

    /**
     * && binds tighter than ||, so the result is true for any series recording, or for a single
     * recording whose item is a PastAsset with isFutureOrLive true. A non-PastAsset item makes the
     * second clause false.
     */
    private fun isRecordedItem(detailsItem: DetailsItem): Boolean {
        val item = detailsItem.episode ?: detailsItem.shortAsset
        val isFutureOrLive = (item as? PastAsset)?.isFutureOrLive == true
        return detailsItem.isSeriesRecorded || detailsItem.isSingleRecorded && isFutureOrLive
    }

    // Icon size in dp
    private fun downloadProgressIconSize(): Int {
        // Converts the pixel dimension back to dp and truncates; for example, 48px at density 2.0
        // gives 24. dpToPx later reverses the conversion.
        return (resources.getDimension(R.dimen.downloadItemProgressIconSize) / resources.displayMetrics.density).toInt()
    }

    /**
     * Truncates toward zero; for example, 24dp at density 1.5 gives 36px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    /**
     * Renders at twice the view's size with a 2x-scaled canvas for a sharper image. The view must
     * already be laid out, because Bitmap.createBitmap rejects a zero width or height.
     */
    private fun toBitmap(view: View): Bitmap {
        val (w, h) = view.width * 2 to view.height * 2
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also {
            val canvas = Canvas(it)
            canvas.scale(2f, 2f)
            view.draw(canvas)
        }
    }

    /**
     * Mutable description of one button. Each subclass fixes a default icon and a tip type, and
     * the helpers overwrite icon, color, label and onClick through apply. A null iconSize makes
     * bindAction use downloadProgressIconSize.
     */
    sealed class ActionItem(
        var icon: String,
        val tipType: String? = null,
        var color: Int? = null,
        var iconSize: Int? = null,
        var iconWithProgressBar: Boolean = false,
        var progress: Int? = null,
        var label: String? = null,
        var onClick: () -> Unit = {}
    ) : Serializable {

        class ExtraAction : ActionItem("e91c")
        class DownloadQueueAction : ActionItem("e9a1", tipType = "download")
        class DownloadAction : ActionItem("e9a1", tipType = "download")
        class TrailerAction : ActionItem("e969")
        class BookmarkAction : ActionItem("e96b", tipType = "bookmark")
        class ReminderAction : ActionItem("e932", tipType = "reminder")
        class RecordingsAction : ActionItem("e914", tipType = "recordings")
        class RemoveRecordingsAction : ActionItem("e918", tipType = "recordings")
        class RecordAction : ActionItem("e918", tipType = "recordings")
    }

    /**
     * Mutates the given action in place and appends it only when it is visible. It always returns
     * the action, so the caller can still bind a hidden view and keep it ready.
     */
    private fun addRecordAction(
            allItems: ArrayList<ActionItem>,
            recordAction: ActionItem,
            isVisible: Boolean,
            recordIcon: String,
            recordColor: Int,
            recordLabel: String?,
            onRecordItemClick: () -> Unit
    ): ActionItem {
        recordAction.apply {
            icon = recordIcon
            color = recordColor
            onClick = onRecordItemClick
            label = recordLabel
        }
        if (isVisible) {
            allItems.add(recordAction)
        }
        return recordAction
    }

    /**
     * A series with an episode goes through the regular recording buttons. Otherwise a recorded
     * item gets only the remove button wired to onPvrAction, and any recordings, remove-recordings
     * or reminder items are dropped from the list and their views hidden. When neither case
     * applies, no item is added.
     */
    private fun addPvrActions(allItems: ArrayList<ActionItem>, pvr: ShortPvr, detailsItem: DetailsItem) {
        if (detailsItem.isSeriesWithEpisode) {
            addRecordingsActions(allItems, pvr, detailsItem)
        } else if (detailsItem.isRecorded) {
            val removeRecordingsAction = ActionItem.RecordAction().apply {
                label = model?.removeLabel
                onClick = {
                    callback?.onPvrAction(pvr)
                }
            }
            allItems.add(removeRecordingsAction)
            val textView = findViewById<TextView>(R.id.remove_item)!!
            textView.isVisible = true
            bindAction(textView, removeRecordingsAction)
            // RecordAction is not one of the filtered types, so the remove item just added stays
            // in the list.
            allItems.removeIf { it is ActionItem.RecordingsAction || it is ActionItem.RemoveRecordingsAction || it is ActionItem.ReminderAction }
            findViewById<TextView>(R.id.recordings_item)!!.isVisible = false
            findViewById<TextView>(R.id.remove_recordings_item)!!.isVisible = false
            findViewById<TextView>(R.id.reminder_item)!!.isVisible = false
        }
        // Runs after the tips are registered so the showcase starts with them.
        showTipsIfNeeded()
    }

    /**
     * The order of these calls sets the order of items in the returned list: reminder, then
     * bookmark, then recordings.
     */
    private fun addEpgActions(allItems: ArrayList<ActionItem>, shortEpg: ShortEpg, detailsItem: DetailsItem) {
        addReminderAction(allItems, shortEpg, detailsItem)
        // Standalone programmes get a bookmark here. Series-with-episode items get theirs from
        // buildActionsFor instead.
        if (shortEpg.hasSeries.not() && fromTitleView) addBookmarkAction(allItems, shortEpg, detailsItem)
        addRecordingsActions(allItems, shortEpg, detailsItem)
        showTipsIfNeeded()
    }

    private fun addVodActions(allItems: ArrayList<ActionItem>, shortVod: ShortVod, detailsItem: DetailsItem) {
        if (shortVod.hasSeries.not() && fromTitleView) addBookmarkAction(allItems, shortVod, detailsItem)
        // A trailer button appears only when the VOD flags one.
        if (shortVod.trailer) addTrailerAction(allItems, shortVod)
        showTipsIfNeeded()
    }

    private fun addBookmarkAction(allItems: ArrayList<ActionItem>, shortAsset: ShortAsset, detailsItem: DetailsItem) {
        // Text, icon and colour all follow hasBookmark, so the button reflects the current state
        // on each rebuild. Clicking goes to onSeriesAction.
        val bookmarkText = model?.getBookmarkText(detailsItem.hasBookmark)
        val action = ActionItem.BookmarkAction().apply {
            icon = if (detailsItem.hasBookmark) "e96c" else "e96b"
            color = context.getStateColor(detailsItem.hasBookmark, Color.WHITE)
            onClick = { callback?.onSeriesAction(shortAsset) }
            label = bookmarkText
        }
        allItems.add(action)
        val textView = findViewById<TextView>(R.id.bookmark_item)!!
        textView.text = bookmarkText
        textView.isVisible = true
        bindAction(textView, action)

        val translator = this.translator
        val flavorConstants = this.flavorConstants
        if (translator != null && flavorConstants != null) {
            // When the context is not a TvApiDetailsActivity the tip is skipped without error.
            val activity = textView.context as? TvApiDetailsActivity
            activity?.also {
                TipShowcaseHelper.addTipToShowcase("bookmark", translator, flavorConstants, textView, it.showcase)
            }
        }
    }

    /**
     * Starts the showcase only when it is not already open, so repeated calls from the add*
     * helpers do not restart it. Hosts other than TvApiDetailsActivity are ignored.
     */
    private fun showTipsIfNeeded() {
        val activity = context as? TvApiDetailsActivity
        activity?.let {
            if (!it.showcase.isOpened()) {
                it.showcase.start()
            }
        }
    }

    /**
     * Default texts taken from the model; the add* helpers later overwrite some of them with
     * state-specific labels.
     */
    private fun setupTranslations(model: DetailsActionModel) {
        findViewById<TextView>(R.id.bookmark_item)!!.text = model.bookmarkLabel
        findViewById<TextView>(R.id.recordings_item)!!.text = model.recordLabel
        findViewById<TextView>(R.id.reminder_item)!!.text = model.reminderLabel
        findViewById<TextView>(R.id.trailer_item)!!.text = model.trailerLabel
        findViewById<TextView>(R.id.remove_item)!!.text = model.removeLabel
        findViewById<TextView>(R.id.download_item)!!.text = model.downloadLabel
    }

    /**
     * This action is never added to the returned list; it only configures the download view. When
     * a download is not available the method returns early and leaves that view as it was.
     */
    private fun addDownloadAction(shortAsset: ShortAsset, detailsItem: DetailsItem) {
        val action = DownloadState.fromState(detailsItem.downloadState)

        if (!detailsItem.isDownloadAvailable) return

        val textView = findViewById<TextView>(R.id.download_item)!!
        // The callback gets a lambda that can change this button's clickability, and this line
        // makes it clickable again on each rebuild.
        textView.isClickable = true

        val icon = context.run {
            // A null state counts as not downloading and falls back to the default download icon.
            val isDownloading = action != null && DownloadStateUtils.isDownloading(action)
            if (isDownloading) {
                val sizeInPixels = resources.getDimension(R.dimen.downloadItemProgressIconSize).toInt()
                val downloadView = DownloadItemView(this)
                // A missing progress value is shown as 0.
                downloadView.updateProgress(detailsItem.progressOfDownload ?: 0, action!!)
                downloadView.isDrawingCacheEnabled = true

                // The off-screen view is measured and laid out by hand so it has a size before
                // toBitmap draws it.
                downloadView.measure(sizeInPixels, sizeInPixels)
                downloadView.layout(0, 0, sizeInPixels, sizeInPixels)
                downloadView.buildDrawingCache()

                // The doubled bitmap from toBitmap is scaled back down to the icon size with
                // filtering.
                BitmapDrawable(
                    resources, Bitmap.createScaledBitmap(toBitmap(downloadView), sizeInPixels, sizeInPixels, true)
                )
            } else
                buildFont(this, action?.icon ?: "e9a1") {
                    setSize(dpToPx(downloadProgressIconSize()))
                }
        }

        textView.isVisible = true
        textView.setEndDrawable(icon)
        textView.setOnClickListener { callback?.onDownloadAction(action, shortAsset, { isActive -> textView.isClickable = isActive }) }

        val translator = this.translator
        val flavorConstants = this.flavorConstants
        if (translator != null && flavorConstants != null) {
            val activity = textView.context as? TvApiDetailsActivity
            activity?.also {
                TipShowcaseHelper.addTipToShowcase("download", translator, flavorConstants, textView, it.showcase)
            }
        }
    }

    private fun addRecordingsActions(allItems: ArrayList<ActionItem>, shortAsset: ShortAsset, detailsItem: DetailsItem) {
        // The episode, when present, decides the state. Only a PastAsset can count as past.
        val isPastAsset = (detailsItem.episode ?: detailsItem.shortAsset).let {
            it is PastAsset && it.isPast
        }

        val recordTextView = findViewById<TextView>(R.id.recordings_item)!!.apply {
            text = recordLabel(detailsItem, isPastAsset)
            // A missing rent model counts as not rented and hides the button.
            isVisible = detailsItem.shouldShowRecordingIcon && (detailsItem.rentModel?.isRented ?: false)
        }

        val itemAsset = detailsItem.episode ?: detailsItem.shortAsset

        ActionItem.RecordingsAction().also { action ->
            bindAction(
                recordTextView,
                addRecordAction(
                    allItems,
                    action,
                    isVisible = recordTextView.isVisible,
                    recordIcon(detailsItem, isPastAsset),
                    recordColor = recordTextView.context.getThemeColor(isRecordedItem(detailsItem)),
                    recordLabel = recordLabel(detailsItem, isPastAsset)
                ) {
                    // For a series recording the action targets the top-level asset rather than
                    // the episode.
                    callback?.onCastAction(if (detailsItem.isSeriesRecorded) detailsItem.shortAsset else shortAsset)
                }
            )
        }

        val translator = this.translator
        val flavorConstants = this.flavorConstants
        if (translator != null && flavorConstants != null) {
            val activity = recordTextView.context as? TvApiDetailsActivity
            activity?.also {
                TipShowcaseHelper.addTipToShowcase("recordings", translator, flavorConstants, recordTextView, it.showcase)
            }
        }

        val removeTextView = findViewById<TextView>(R.id.remove_recordings_item)!!.apply {
            text = detailsItem.removeRecordingLabel
            // Shown only for a PastAsset that is not in the future.
            isVisible = detailsItem.shouldShowRemoveRecordingsButton && (itemAsset.let { it is PastAsset && !it.isFuture })
        }

        ActionItem.RemoveRecordingsAction().also { action ->
            bindAction(
                removeTextView,
                addRecordAction(
                    allItems,
                    action,
                    isVisible = removeTextView.isVisible,
                    recordIcon = removeRecordingsIcon(),
                    recordColor = removeTextView.context.getThemeColor(false),
                    recordLabel = detailsItem.removeRecordingLabel
                ) {
                    callback?.onRecordAsset(detailsItem.shortAsset)
                }
            )
        }

        if (translator != null && flavorConstants != null) {
            val activity = removeTextView.context as? TvApiDetailsActivity
            activity?.also {
                TipShowcaseHelper.addTipToShowcase("recordings", translator, flavorConstants, removeTextView, it.showcase)
            }
        }

        // Hides the standalone remove button that addPvrActions shows, so it does not appear
        // together with the recording buttons.
        findViewById<TextView>(R.id.remove_item)!!.visibility = View.GONE
    }

    private fun addReminderAction(allItems: ArrayList<ActionItem>, shortEpg: ShortEpg, detailsItem: DetailsItem) {
        val reminderText = model?.getReminderText(detailsItem.hasReminder)
        val action = ActionItem.ReminderAction().apply {
            icon = if (detailsItem.hasReminder) "e972" else "e932"
            color = context.getStateColor(detailsItem.hasReminder, Color.WHITE)
            onClick = { callback?.onAssetClicked(shortEpg) }
            label = reminderText
        }
        // Only future programmes get a reminder. The action is still bound below so a hidden view
        // stays ready.
        if (shortEpg.isFuture) {
            allItems.add(action)
        }
        val textView = findViewById<TextView>(R.id.reminder_item)!!.apply {
            text = reminderText
            visibility = if (shortEpg.isFuture) View.VISIBLE else View.GONE
        }

        bindAction(textView, action)

        val translator = this.translator
        val flavorConstants = this.flavorConstants
        if (translator != null && flavorConstants != null) {
            val activity = textView.context as? TvApiDetailsActivity
            activity?.also {
                TipShowcaseHelper.addTipToShowcase("reminder", translator, flavorConstants, textView, it.showcase)
            }
        }
    }

    /**
     * Uses the action's colour, or the view's text colour when none is set. The size goes dp to
     * px, defaulting to the download icon size.
     */
    private fun bindAction(textView: TextView, action: ActionItem) {
        val icon = buildFont(textView.context, action.icon) {
            setColor(action.color ?: textView.currentTextColor)
            setSize(dpToPx(action.iconSize ?: downloadProgressIconSize()))
        }
        textView.setEndDrawable(icon)
        textView.setOnClickListener { action.onClick() }
    }

    private fun addTrailerAction(allItems: ArrayList<ActionItem>, shortVod: ShortVod) {
        val action = ActionItem.TrailerAction().apply {
            color = context.getThemeColor(false)
            onClick = { callback?.onVodAction(shortVod) }
            label = model?.trailerLabel
        }
        allItems.add(action)
        val textView = findViewById<TextView>(R.id.trailer_item)!!
        textView.isVisible = true
        bindAction(textView, action)
    }

    /**
     * Must be called before buildActions because every helper reads these fields. It returns this
     * so calls can be chained.
     */
    fun bind(model: DetailsActionModel, translator: TranslationService, flavorConstants: FeatureConfig, callback: DetailsCallbacks.ActionCallback, fromTitleView: Boolean = false): DetailsActionView {
        this.translator = translator
        this.flavorConstants = flavorConstants
        this.callback = callback
        this.model = model
        this.fromTitleView = fromTitleView
        setupTranslations(model)
        return this
    }

    /**
     * Prefers the episode over the top-level asset, so a series shows the actions for its episode.
     */
    fun buildActions(detailsItem: DetailsItem, showView: Boolean = true):
        ArrayList<ActionItem> = buildActionsFor((detailsItem.episode ?: detailsItem.shortAsset), detailsItem, showView)

    fun buildActionsFor(shortAsset: ShortAsset, detailsItem: DetailsItem, showView: Boolean): ArrayList<ActionItem> {
        val allItems = ArrayList<ActionItem>()

        // A channel uses its current programme and adds nothing when there is none. Asset types
        // not listed add no actions here.
        when (shortAsset) {
            is ShortChannel -> shortAsset.now?.let { addEpgActions(allItems, it as ShortEpg, detailsItem) }
            is ShortEpg -> addEpgActions(allItems, shortAsset, detailsItem)
            is ShortPvr -> addPvrActions(allItems, shortAsset, detailsItem)
            is ShortVod -> addVodActions(allItems, shortAsset, detailsItem)
        }

        // Series bookmarks are not offered for PVR assets.
        if (detailsItem.isSeriesWithEpisode && shortAsset.type != AssetType.PVR && fromTitleView) {
            addBookmarkAction(allItems, shortAsset, detailsItem)
        }

        addDownloadAction(shortAsset, detailsItem)

        // The whole row hides when showView is false or no child button stayed visible.
        isVisible = children.any { it.isVisible } && showView

        // Holds only the actions that were shown; the download action is never included.
        return allItems
    }
}
