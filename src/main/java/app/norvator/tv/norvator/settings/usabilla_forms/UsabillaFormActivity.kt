/*
 * Shows the feedback form screen. onCreate sets the title and gives the form container a bottom
 * margin equal to the action bar height. It then adds a hidden centred progress bar and registers
 * a local broadcast receiver that finishes the screen. Finally it attaches the form through
 * PlayerHelper, unless a fragment with the form tag already exists. The receiver is unregistered
 * in onDestroy, and the home button also finishes the screen.
 */
package app.norvator.tv.norvator.settings.usabilla_forms

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.norvator.tv.norvator.ExApplication
import base.BaseActivity
import app.di.PlayerHelper
import app.di.ResourceIds
import app.actions.TrackingEvent
import app.ui.ConsumerWrapper
import app.util.resolveDimenAttr
import playerview.PlayerView

class UsabillaFormActivity : BaseActivity(), TrackingEvent, PlayerView {

    // closes this screen when the form sends its close broadcast
    private val usabillaCloser: BroadcastReceiver = ConsumerWrapper { finish() }

    /**
     * Tag looked up in showFormFragment to detect a form fragment that is already present.
     */
    private val FORM_FRAGMENT_TAG = "formFragmentTag"
    private val USABILLA_CLOSE_FORM_INTENT = "com.usabilla.closeForm"

    private val DEBUG_NO_ID_ERROR_MESSAGE = "Form Id isn't set in settings"

    /**
     * Assigned in addProgressBarToLayout during onCreate; reading it before then throws.
     */
    lateinit var progressBar: ProgressBar

    override fun getEventName(): String = "usabilla_feedback_page"

    /**
     * Only broadcasts with exactly this action reach usabillaCloser.
     */
    private val closerFilter = IntentFilter("com.usabilla.closeForm")

    private fun adjustBottomMarginForActionBar() {
        // Falls back to 0 when the attribute can't be resolved, leaving no extra margin.
        val toolbarHeight = resolveDimenAttr(com.appsflyer.R.attr.actionBarSize) ?: 0

        // The container's parent must be a CoordinatorLayout, or this cast throws; the layout must
        // already be set, which is why setup runs first in onCreate.
        val layoutParams = findViewById<FrameLayout>(ResourceIds.formContainer)!!.layoutParams as CoordinatorLayout.LayoutParams
        layoutParams.bottomMargin = toolbarHeight
    }

    private fun addProgressBarToLayout() {
        // Created hidden and added to the form container on top of the form.
        progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleLarge)
        progressBar.visibility = View.GONE
        progressBar.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }

        findViewById<FrameLayout>(ResourceIds.formContainer)!!.addView(progressBar)
    }

    private fun showFormFragment() {
        // After recreation the fragment manager restores the form fragment by itself, so attaching
        // again would add a second copy.
        if (supportFragmentManager.findFragmentByTag(FORM_FRAGMENT_TAG) != null) {
            return
        }
        PlayerHelper.attach(
            this,
            ExApplication.appComponent().sharedPrefs,
            observeDestroy(),
            this
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setup(translator.translate("sg.ui.notification.feedback.title"))
        adjustBottomMarginForActionBar()
        addProgressBarToLayout()
        // Registered before the form is shown so that a close broadcast sent by the form always
        // has a receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(usabillaCloser, closerFilter)
        showFormFragment()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(usabillaCloser)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The action bar's up arrow closes the screen.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
