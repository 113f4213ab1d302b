/*
 * Binds one guide program row. It fills the title and asset label, sets the time and detail text,
 * and makes a click open the program. It then draws reminder, recording and replay icons, each
 * shown or hidden by the item's flags. Every field is rewritten on each bind because RecyclerView
 * reuses holders across programs.
 */
package app.tvguide

import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.viewScope
import app.prefs2.startTime2
import app.prefs2.getDetailsText
import app.prefs2.isFutureOrLive
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.norvator.tv.norvator.tvapi.library.collection.setLabel
import app.util.openAsset
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import tv.norvator.norvator_components.FontImageView

class ProgramViewHolder(private val view: View) : RecyclerView.ViewHolder(view), ProgramItemBinder {
    override fun bind(item: SlotMachineGuideProgramItem) {
        val program = item.program
        view.findViewById<TextView>(R.id.program_title)!!.text = program.title
        view.findViewById<TextView>(R.id.asset_label)!!.setLabel(program.tvGuideAssetLabel)
        // Time and details are assigned inside a coroutine launched on viewScope(itemView) rather
        // than directly, so they are written after the synchronous title and label; exactly when
        // depends on that scope.
        viewScope(itemView).launch {
            view.findViewById<TextView>(R.id.program_time)!!.text = program.startTime2
            view.findViewById<TextView>(R.id.program_details)!!.text =
                program.getDetailsText()
        }

        // The listener is replaced on every bind and captures this item's program, so a click on a
        // recycled row always opens the program it currently shows.
        view.setOnClickListener {
            openProgram(program, it)
        }

        bindIcons(item)
    }

    private fun openProgram(program: ShortEpg, v: View) {
        // openAsset receives the program together with whether it is a live stream.
        v.context.openAsset(
            program,
            program.isLiveStream
        )
    }

    private fun bindIcons(item: SlotMachineGuideProgramItem) {
        val reminder = item.hasReminders
        // Despite the name, this is true for either a series or a single recording; only the glyph
        // chosen below tells them apart.
        val singleTimeRecording = item.isSeriesRecording || item.isSingleRecording
        val recordingSeries = item.isSeriesRecording
        val replay = item.replayAvailable

        val reminderIcon = view.findViewById<FontImageView>(R.id.reminder_icon)!!
        // Both visibility branches are set explicitly so a recycled row never keeps an icon from
        // its previous program.
        reminderIcon.visibility = if (reminder) View.VISIBLE else View.GONE
        // All three icons share this one size from small_tvguide_icon_size and the iconGrayActive
        // color.
        val iconSize = reminderIcon.context.resources.getDimension(R.dimen.small_tvguide_icon_size).toInt()
        reminderIcon.iconSize = iconSize
        reminderIcon.drawFontIcon(
            "e972",
            color = ResourcesCompat.getColor(reminderIcon.context.resources, R.color.iconGrayActive, null)
        )
        val recordingIcon = view.findViewById<FontImageView>(R.id.recording_icon)!!
        // A recording icon is hidden once the program is neither future nor live, even if a
        // recording exists.
        recordingIcon.visibility = if (singleTimeRecording && item.program.isFutureOrLive) View.VISIBLE else View.GONE
        recordingIcon.iconSize = iconSize
        recordingIcon.drawFontIcon(
            if (recordingSeries) "e915" else "e914",
            color = ResourcesCompat.getColor(recordingIcon.context.resources, R.color.iconGrayActive, null)
        )
        val replayIcon = view.findViewById<FontImageView>(R.id.replay_icon)!!
        replayIcon.visibility = if (replay) View.VISIBLE else View.GONE
        replayIcon.iconSize = iconSize
        replayIcon.drawFontIcon(
            "e913",
            color = ResourcesCompat.getColor(replayIcon.context.resources, R.color.iconGrayActive, null),
        )
    }
}
