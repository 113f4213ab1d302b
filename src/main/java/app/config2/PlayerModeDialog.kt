/*
 * Shows two checkboxes that act as a player variant selector, where at most one of STANDARD and
 * ADVANCED is checked and both may be off. Each listener calls applyPlayerMode, which rewrites
 * both boxes, stores the variant and passes it to DebugInfoAdapter. The shared tag keeps those
 * programmatic updates from firing the listeners again.
 */
package app.config2

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import app.util3.DebugInfoAdapter
import app.util3.DebugInfoAdapter.PlaybackVariant
import app.prefs2.UserPreferences
import nl.wellaria.vlaanderen.R

// This tag is used to ignore callbacks when programmatically checking the checkboxes.
private const val TAG = "ignore"

private fun applyPlayerMode(
    sharedPrefs: UserPreferences?,
    standard: CheckBox,
    advanced: CheckBox,
    variant: PlaybackVariant?,
) {
    // Set the ignore tag before updating so the callbacks do not re-trigger.
    standard.tag = TAG
    advanced.tag = TAG

    // Example: checking advanced while standard is on gives ADVANCED, so standard is set to false
    // and its listener returns on the tag. Unchecking either box gives null, which clears both
    // boxes.
    standard.isChecked = variant == PlaybackVariant.STANDARD
    advanced.isChecked = variant == PlaybackVariant.ADVANCED
    // With a null sharedPrefs nothing is stored, but DebugInfoAdapter still receives the variant.
    sharedPrefs?.setPlayerVariant(variant?.type)

    DebugInfoAdapter.setVariant(variant)

    // Reset the ignore tag.
    standard.tag = ""
    advanced.tag = ""
}

private fun onStandardChecked(
    box: CheckBox,
    sharedPrefs: UserPreferences,
    box1: CheckBox,
    button: CompoundButton,
    isChecked: Boolean
) {
    // Both callers pass the box that fired as box, so only the sender's tag is checked.
    if (box.tag == TAG) return
    applyPlayerMode(
        sharedPrefs = sharedPrefs,
        standard = box,
        advanced = box1,
        variant = if (isChecked) PlaybackVariant.STANDARD else null,
    )
}

private fun onAdvancedChecked(
    box: CheckBox,
    sharedPrefs: UserPreferences,
    box1: CheckBox,
    button: CompoundButton,
    isChecked: Boolean
) {
    if (box.tag == TAG) return
    applyPlayerMode(
        sharedPrefs = sharedPrefs,
        standard = box1,
        advanced = box,
        variant = if (isChecked) PlaybackVariant.ADVANCED else null,
    )
}

fun createPlayerModeDialog(context: Context, sharedPrefs: UserPreferences): AlertDialog {
    val builder = AlertDialog.Builder(context)
    val view = View.inflate(context, R.layout.debug_player_mode_dialog, null)
    builder.setView(view)

    val standardBtn = view.findViewById<CheckBox>(R.id.player_mode_standard)!!
    val advancedBtn = view.findViewById<CheckBox>(R.id.player_mode_advanced)!!
    // The listeners are attached before the initial state is applied, so that initial call relies
    // on the tag guard to avoid storing the mode.
    standardBtn.setOnCheckedChangeListener { button, isChecked ->
        onStandardChecked(standardBtn, sharedPrefs, advancedBtn, button, isChecked)
    }
    advancedBtn.setOnCheckedChangeListener { button, isChecked ->
        onAdvancedChecked(advancedBtn, sharedPrefs, standardBtn, button, isChecked)
    }

    // Set only initial state, do NOT store the mode.
    applyPlayerMode(
        sharedPrefs = null,
        standard = standardBtn,
        advanced = advancedBtn,
        variant = PlaybackVariant.fromType(sharedPrefs.getPlayerVariant()),
    )

    return builder.create()
}
