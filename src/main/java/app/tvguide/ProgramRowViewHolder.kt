/*
 * Fills one TV guide program row with its fixed height, title, label, season/episode text,
 * progress, image, status icons and start time. Tapping the row opens the program. When the
 * progress view reports that the program has finished, the owner's listener runs and then the
 * progress is cleared. The details text and start time are set inside coroutines in the view's
 * scope, so they can appear after bind returns. The image falls back through channel and program
 * sources and gets a time-bucketed Glide signature only for live thumbnails.
 */
package app.tvguide

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.viewScope
import app.di.ResourceIds
import app.prefs2.startTime2
import app.prefs2.bestImage
import app.prefs2.getDetailsText
import app.prefs2.landscapeImage
import app.prefs2.liveThumbnailImage
import app.prefs2.isFutureOrLive
import app.norvator.tv.norvator.common.ui.tv.ProgramView
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.norvator.tv.norvator.tvapi.library.collection.setLabel
import app.ui.imageoverlay.withScaleType
import app.util.openAsset
import com.bumptech.glide.signature.ObjectKey
import ds.glide.loadImageWithBuilder
import com.google.android.material.imageview.ShapeableImageView
import glide.DarkenTransformation
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import tv.norvator.norvator_components.FontImageView
import java.util.concurrent.TimeUnit

class ProgramRowViewHolder(
    private val view: View,
    private val itemHeight: Int,
    private val onProgramFinishListener: () -> Unit
) : RecyclerView.ViewHolder(view), ProgramItemBinder {

    override fun bind(item: SlotMachineGuideProgramItem) {
        val program = item.program
        val channel = item.channel

        (itemView.layoutParams as RecyclerView.LayoutParams).apply {
            height = itemHeight
        }.let { itemView.layoutParams = it }

        view.findViewById<TextView>(ResourceIds.program_title)!!.text = program.title

        val assetLabel: TextView = view.findViewById(ResourceIds.asset_label)!!
        assetLabel.setLabel(program.tvGuideAssetLabel)

        bindSeasonEpisode(item.program)

        view.findViewById<ProgramView>(ResourceIds.program_progress)!!.bindProgram(program)

        // Order matters here: the outer listener is told first, then the progress view is cleared
        // with a null program.
        view.findViewById<ProgramView>(ResourceIds.program_progress)!!.setProgramFinishListener {
            onProgramFinishListener()
            view.findViewById<ProgramView>(ResourceIds.program_progress)!!.bindProgram(null)
        }

        loadLiveThumbnail(program, channel)

        bindStatusIcons(item)

        // The start time is set when the coroutine runs, not synchronously in bind.
        view.viewScope.launch {
            view.findViewById<TextView>(ResourceIds.program_start_time)!!.text = program.startTime2
        }

        view.setOnClickListener { itemView.context.openAsset(program, false) }
    }

    private fun loadLiveThumbnail(program: ShortEpg?, channel: ShortChannel) {
        // The signature changes every 15 seconds so live thumbnails get reloaded
        val millis = TimeUnit.SECONDS.toMillis(15)
        // Integer division gives one bucket per 15-second window. For example, 1,000,000 ms /
        // 15,000 = 66, and the value stays 66 until 1,005,000 ms. So the signature, and with it
        // the cache key, changes only once per window.
        val time = (System.currentTimeMillis() / millis).toString()

        val sig = "channel_liveThumbnail_$time"
        // Fallback order: channel live thumbnail, then program live thumbnail, then program
        // landscape image, then program best image.
        var img = channel.liveThumbnailImage
        var signature: String? = sig
        if (img == null) {
            signature = "program_liveThumbnail_$time"
            img = program?.liveThumbnailImage
        }

        // Non-live images have no time signature, so they are cached without one and are not
        // reloaded every window.
        if (img == null) {
            signature = null
            img = program?.landscapeImage
        }

        if (img == null) {
            signature = null
            img = program?.bestImage
        }

        // The URL can be null when every source is missing or when urlForViewOrNull yields none.
        val url = img.urlForViewOrNull(view)

        view.findViewById<ShapeableImageView>(ResourceIds.program_image)!!.run {
            loadImageWithBuilder(url) {
                // The signature is applied to the request only when one was chosen above.
                signature?.let { ObjectKey(it) }?.let { this.signature(it) }
                withScaleType(ImageView.ScaleType.CENTER_CROP)
                transform(DarkenTransformation(0x33000000))
            }
        }
    }

    private fun bindStatusIcons(item: SlotMachineGuideProgramItem) {
        val program = item.program
        val hasReminders = item.hasReminders
        val isSeriesRecording = item.isSeriesRecording
        // A series recording counts as recording even if no single recording is set.
        val isRecording = isSeriesRecording || item.isSingleRecording
        val canUserPlayIt = item.canUserPlayIt

        view.findViewById<FontImageView>(ResourceIds.reminder_icon)!!.run {
            visibility = if (hasReminders) View.VISIBLE else View.GONE
            iconSize = context.resources.getDimension(R.dimen.small_tvguide_icon_size).toInt()
            drawFontIcon("e972", color = ResourcesCompat.getColor(context.resources, R.color.iconGrayActive, null))
        }

        view.findViewById<FontImageView>(ResourceIds.recording_icon)!!.run {
            // The recording icon stays hidden for programs that are neither future nor live, even
            // if they were recorded.
            visibility = if (isRecording && program.isFutureOrLive)
                View.VISIBLE
            else
                View.GONE
            iconSize = context.resources.getDimension(R.dimen.small_tvguide_icon_size).toInt()
            // Series and single recordings get different glyphs in the same icon view.
            drawFontIcon(if (isSeriesRecording) "e915" else "e914", color = ResourcesCompat.getColor(context.resources, R.color.iconGrayActive, null))
        }

        view.findViewById<ConstraintLayout>(ResourceIds.play_image)!!.visibility = if (canUserPlayIt) View.VISIBLE else View.GONE
    }

    private fun bindSeasonEpisode(program: ShortEpg) {
        itemView.viewScope.launch {
            val text = program.getDetailsText()
            // Null or blank details hide the season/episode view, so a recycled row does not keep
            // the previous program's text.
            if (!text.isNullOrBlank()) {
                val seasonEpisode = view.findViewById<TextView>(ResourceIds.season_episode_text)!!
                seasonEpisode.visibility = View.VISIBLE
                seasonEpisode.text = text
            } else {
                view.findViewById<TextView>(ResourceIds.season_episode_text)!!.visibility = View.GONE
            }
        }
    }
}
