/*
 * Base class for login screens. It wraps a subclass's content layout in a shared frame that holds
 * a content container and a progress bar. It also builds a LoginPresenter whose view is an
 * ActivityActions that switches between those two. In onCreate the order matters: the frame must
 * exist before content is inflated into content_container, the actions must exist before the
 * presenter that receives them, and setupViews runs last so subclasses can use presenter. Whether
 * the user can go back is decided by flavorConstants.canNavigateBack.
 */
package login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.LayoutRes
import app.norvator.tv.norvator.ExApplication
import app.base.BaseActivity
import auth.ActivityActions
import kotlinx.android.synthetic.main.base_login_activity.*
import nl.wellaria.vlaanderen.R

abstract class BaseLoginActivity : BaseActivity() {

    private var dp = ExApplication.appComponent()

    abstract val screenTitle: String

    @get:LayoutRes
    abstract val contentLayoutId: Int

    abstract fun setupViews()

    protected lateinit var presenter: LoginPresenter

    private lateinit var activityActions: ActivityActions

    private fun setupActivityActions() {
        activityActions = object : ActivityActions(this@BaseLoginActivity) {
            // Besides swapping visibility, this tells the subclass through onContentReady each
            // time the content is revealed.
            override fun showContent() {
                content_container.visibility = View.VISIBLE
                progress_bar.visibility = View.GONE
                onContentReady()
            }

            override fun showSpinner(show: Boolean) {
                // For either value of show, exactly one of the container and the spinner is
                // visible.
                content_container.visibility = if (!show) View.VISIBLE else View.GONE
                progress_bar.visibility = if (show) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * virtual function called when a spinner is hidden and a content is on
     */
    abstract fun onContentReady()

    // call to always enable soft keypad when
    // focus input text field

    private fun onFocusSoftInput(view: View, hasFocus: Boolean) {
        // Only gaining focus changes the window mode; losing focus leaves the current soft input
        // mode in place.
        if (hasFocus) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    fun enableSoftInputOnFocus(textView: TextView) {
        textView.setOnFocusChangeListener { view, hasFocus ->
            onFocusSoftInput(view, hasFocus)
        }
    }

    override fun getLayoutResId() = R.layout.one_frame_layout_static

    override fun onBackPressed() {
        // When the flavour forbids going back, the press is ignored and the activity stays open.
        if (flavorConstants.canNavigateBack()) super.onBackPressed()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setup(screenTitle, LayoutInflater.from(this).inflate(R.layout.base_login_activity, null, false))
        LayoutInflater.from(this).inflate(contentLayoutId, content_container, true)
        setupActivityActions()
        presenter = LoginPresenterImpl(dp = dp.mediaRouter, paringTransaction = paringTransaction,
                sharedPrefs = sharedPrefs, view = activityActions, destroyEvent = observeDestroy())
        setupViews()
        // The up arrow is shown only when going back is allowed; onOptionsItemSelected finishes
        // the activity when the arrow is tapped.
        supportActionBar?.setDisplayHomeAsUpEnabled(flavorConstants.canNavigateBack())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the presenter's pending requests once the activity is destroyed.
        presenter.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
