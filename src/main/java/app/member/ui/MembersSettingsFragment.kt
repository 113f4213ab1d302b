/*
 * Settings screen with a single switch that reads and writes the same members-choice preference as
 * the list screen's display switch, plus a translated description. The layout and title reach the
 * base class through the getLayoutResId and getTitleText overrides.
 */
package app.member.ui

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.base.BaseFragment
import app.base2.BackHandler
import nl.wellaria.vlaanderen.R

class MembersSettingsFragment : BaseFragment(), BackHandler {
    private fun onSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        sharedPrefs.setMembersChoiceEnabled(isChecked)
    }

    /**
     * Translated once on first access; a null translation becomes an empty title.
     */
    val title: String by lazy { translator.translate("sg.ui.settings.members").orEmpty() }
    val contentLayoutRes = R.layout.members_on_launch_activity

    override fun getLayoutResId(): Int? = contentLayoutRes

    override fun getTitleText(): String = title

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<SwitchCompat>(R.id.members_on_launch_switch)!!.apply {
            text = translator.translate("sg.ui.member.choice.enable")
            isChecked = sharedPrefs.isMembersChoiceEnabled()
            setOnCheckedChangeListener { buttonView, isChecked -> onSwitchChanged(buttonView, isChecked) }
        }
        requireView().findViewById<TextView>(R.id.members_on_launch_description)!!.text = translator.translate("sg.ui.settings.members.desc")
    }
}
