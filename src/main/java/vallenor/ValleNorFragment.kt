/*
 * Screen where the user switches parental control on or off and picks a minimum age. onViewCreated
 * fills the spinner from the view model's level map and subscribes to its LiveData. When settings
 * arrive, applyInitialLevel sets the switch and spinner and only then attaches the listeners. User
 * changes go to the view model, whose selectedLevel, checkEnabled and onError replies update the
 * controls and hide the progress bar.
 */
package vallenor

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import app.base.BaseFragment
import app.base2.BackHandler
import app.norvator.tv.norvator.ExApplication
import kotlinx.android.synthetic.main.pg_activity_layout.*
import nl.wellaria.vlaanderen.R
import app.ui.observeLiveData

class ValleNorFragment : BaseFragment(), BackHandler {

    /**
     * Only initSpinner reads these, so the switch starts unchecked and the progress bar starts
     * hidden.
     */
    private var enabled = false
    private var isLoading = false
    private val title: String by lazy {
        translator.translateFormatted("sg.ui.vallenor.title")
    }

    private val contentLayoutRes: Int? = R.layout.pg_activity_layout

    private val pgViewModel: ValleNorViewModel by viewModels { ExApplication.viewModelFactory() }

    /**
     * Keys are level ids and values are the labels shown. The spinner lists the labels in map
     * iteration order.
     */
    var pgMap: Map<Int, String> = mutableMapOf()
        private set

    private lateinit var spinnerArrayAdapter: ArrayAdapter<String>

    private fun initSpinner() {
        updateSwitchState(enabled)
        progress_bar.visibility = if (isLoading) View.VISIBLE else View.GONE
        pgMap = pgViewModel.getPgLevelMap()
        spinnerArrayAdapter = ArrayAdapter(
            requireContext(),
            R.layout.pg_spinner_dropdown_item,
            pgMap.values.toList()
        )
        spinnerArrayAdapter.setDropDownViewResource(R.layout.pg_spinner_dropdown_item)
        pg_spinner.adapter = spinnerArrayAdapter
    }

    /**
     * Converts a level id to its label, then finds that label's position in the adapter.
     */
    private fun selectSpinnerLevel(selectedLevel: Int) {
        val selectedLevelPG = pgMap[selectedLevel]
        pg_spinner.setSelection(spinnerArrayAdapter.getPosition(selectedLevelPG.toString()), true)
    }

    private fun setupSpinnerListener(initialLevel: Int) {
        selectSpinnerLevel(initialLevel)
        pg_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedItem = spinnerArrayAdapter.getItem(position)
                if (selectedItem != null) {
                    setLoading(true)
                    // Labels are matched back to level ids by reverse lookup. If two levels share
                    // a label, the first entry wins.
                    val levelId = pgMap.findKeyByValue(selectedItem)
                    levelId?.let {
                            getAnalytics().trackVolumeChanged(it)
                            pgViewModel.setPgLevel(it)
                    }
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) { /* do nothing */ }
        }
    }

    private fun setupSwitchListener() {
       // setChecked only calls this listener when the state actually changes. Because of that, the
       // view model echoing back the same value through checkEnabled does not send another update.
       pg_switch.setOnCheckedChangeListener { _, isChecked ->
            progress_bar.visibility = View.VISIBLE
            getAnalytics().trackCheckboxToggled(isChecked)
            pgViewModel.setParentalEnabled(isChecked)
           setLoading(true)
        }
    }

    /**
     * Levels 0 and -1 mean disabled; for example, 12 turns the switch on and shows the age
     * container. The listeners are attached after finishLoading, so this first programmatic
     * setChecked does not write settings.
     */
    private fun applyInitialLevel(userPgLevel: Int) {
        finishLoading(userPgLevel != 0 && userPgLevel != -1)
        setupSpinnerListener(userPgLevel)
        setupSwitchListener()
    }

    private fun observeViewModel() = with(pgViewModel) {
        observeLiveData(this@ValleNorFragment, selectedLevel) { selectSpinnerLevel(it); setLoading(false) }
        observeLiveData(this@ValleNorFragment, checkEnabled) { finishLoading(it) }
        // If the server reports the feature disabled, the screen shows a message and leaves
        // instead of showing controls.
        observeLiveData(this@ValleNorFragment, parentalSettings) { settings ->
            if (!settings.parentalControlEnabled) showFeatureUnavailable()
            else applyInitialLevel(settings.valleNorAge)
        }
        observeLiveData(this@ValleNorFragment, onError) { showFeatureToast() }
    }

    private fun finishLoading(isCheckEnabled: Boolean) {
        progress_bar.visibility = View.GONE
        updateSwitchState(isCheckEnabled)
    }

    private fun updateSwitchState(enabled: Boolean) {
        pg_switch.isChecked = enabled
        minimal_age_container.isVisible = enabled
    }

    private fun showFeatureUnavailable() {
        Toast.makeText(requireContext(), translator.translateFormatted("sg.ui.parentalcontrol.feature_use"), Toast.LENGTH_SHORT).show()
        navigateBackDeferred()
    }

    /**
     * On failure only the progress bar is cleared. The switch and spinner keep the user's choice
     * and are not reverted.
     */
    private fun showFeatureToast() {
        setLoading(false)
        Toast.makeText(
            requireContext(),
            translator.translateFormatted("sg.ui.parentalcontrol.feature_use"),
            Toast.LENGTH_SHORT
        ).show()
    }
    override fun getLayoutResId(): Int? = contentLayoutRes

    override fun getTitleText(): String  = title

    fun setLoading(isLoading: Boolean) {
        progress_bar.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    override fun getEventName() = "vallenor_page"

    override fun shouldHideHeader() = super<BackHandler>.shouldHideHeader()

    override fun onDestroyView() = super.onDestroyView()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initSpinner must run before the observers, because selectSpinnerLevel needs pgMap and
        // the lateinit adapter.
        initSpinner()
        observeViewModel()
        pg_switch.setText(translator.translateFormatted("sg.ui.vallenor.title"))
        minimal_age_text.setText(translator.translateFormatted("sg.ui.account.vallenor.age"))
    }

    private fun Map<Int, String>.findKeyByValue(value: String): Int? {
        return entries.find { it.value == value }?.key
    }
}
