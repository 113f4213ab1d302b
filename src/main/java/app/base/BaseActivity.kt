/*
 * Base activity that injects dependencies in onCreate, records the application's recreate stamp,
 * and hands that stamp back to ExApplication on each resume. setup or setupContent inflates the
 * layout and configures the toolbar; onPostCreate configures it only if no toolbar was found yet.
 * The home button goes back, and a view passed to setup is placed into the flContent container.
 */
package app.base

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.actions.TrackingEvent
import app.config.FeatureConfig
import app.di.PlayerHelper
import app.showcase.TintMode
import app.showcase.applyTint
import app.norvator.tv.norvator.ExApplication
import app.tvapi.LoginApi
import com.google.android.material.appbar.AppBarLayout
import nl.wellaria.vlaanderen.R

abstract class BaseActivity : app.ui.membericon.BaseActivity(), TrackingEvent {

    /**
     * Filled by the appComponent injection in onCreate, so it must not be read before onCreate.
     */
    lateinit var paringTransaction: LoginApi
    lateinit var flavorConstants: FeatureConfig
    var contentLayout: ViewGroup? = null
        private set
    /**
     * Copied from ExApplication.recreateStamp once in onCreate, so it reflects when this instance
     * was created rather than the current value.
     */
    private var mRecreateStamp: Int = 0
    private var toolbar: Toolbar? = null
    private var appBarLayout: AppBarLayout? = null

    /**
     * Subclasses may return another layout, but setupContent adds the passed view only if that
     * layout has an R.id.flContent container.
     */
    @LayoutRes
    protected open fun getLayoutResId(): Int {
        return R.layout.one_frame_layout
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 clears the application-wide redirectIsBeingHandled flag before the result
        // reaches the superclass.
        if (requestCode == 1) {
            ExApplication.redirectIsBeingHandled = false
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ExApplication.appComponent().inject(this)
        mRecreateStamp = ExApplication.recreateStamp
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow acts like the back button rather than navigating to a
                // parent activity.
                super.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // setupContent already calls initActionBar, so this only runs for subclasses that never
        // called it, or whose layout has no R.id.toolbar (then toolbar stays null).
        if (toolbar == null) {
            initActionBar()
        }
    }

    override fun onResume() {
        super.onResume()
        // Passes the stamp captured in onCreate to ExApplication on every resume.
        ExApplication.recreateIfStale(this, mRecreateStamp)

        val player = PlayerHelper
        // The player's fragment manager is reattached only after the player is initialized and has
        // a channel, so that it uses this activity's manager.
        if (player.isInitialized && player.channelName != null) {
            player.attachFragmentManager(this, supportFragmentManager)
        }
    }

    protected fun initActionBar(icon: Drawable? = null) {
        // If the layout has no R.id.toolbar, nothing here runs and no support action bar is set.
        toolbar = findViewById<Toolbar>(R.id.toolbar)?.apply {
            visibility = View.VISIBLE
            setBackgroundColor(ContextCompat.getColor(this@BaseActivity, R.color.barBackground))
            val backIconTint = ContextCompat.getColor(this@BaseActivity, R.color.colorControlActivated)
            (icon ?: ContextCompat.getDrawable(this@BaseActivity, R.drawable.ic_action_back_white))?.let {
                // The same colorControlActivated colour tints the back icon (SRC_IN keeps only its
                // shape) and the title text.
                it.applyTint(backIconTint, TintMode.SRC_IN)
                navigationIcon = it
            }
            setTitleTextColor(backIconTint)
            setSupportActionBar(this)
            supportActionBar?.let {
                it.setDisplayHomeAsUpEnabled(true)
                it.setDisplayShowHomeEnabled(false)
                it.elevation = 0f
            }
            appBarLayout = this@BaseActivity.findViewById(R.id.appBarLayout)
        }
    }

    @JvmOverloads
    protected fun setup(title: String? = null, activityView: View? = null) {
        setupContent(title, false, activityView)
    }

    protected fun setupContent(title: String?, showLogo: Boolean, activityView: View?) {
        setContentView(getLayoutResId())
        title?.let {
            setTitle(it)
        }
        initActionBar(null)
        if (showLogo) {
            supportActionBar?.setDisplayShowTitleEnabled(false)
            // With showLogo, the title is hidden and the toolbar's first child view is made
            // visible instead.
            toolbar = findViewById<Toolbar>(R.id.toolbar)?.apply {
                if (childCount > 0) {
                    getChildAt(0).visibility = View.VISIBLE
                }
            }
        }

        contentLayout = findViewById(R.id.flContent)

        // If the layout lacks flContent, the passed view is not added.
        if (activityView != null && contentLayout != null) {
            contentLayout?.addView(activityView)
        }
    }
}
