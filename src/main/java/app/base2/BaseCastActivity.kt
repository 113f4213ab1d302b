/*
 * Base activity that injects its cast popup, REST factory, session handler and member icon binder
 * in onCreate, keeps an optional progress dialog from creation until destruction, and forwards
 * fragment view creation to subclasses. It registers a PIN result launcher and, for activities
 * other than MembersActivity, a member chooser launcher. When the presenter from getPresenter is a
 * MembersPresenter, each item its memberSelectionRequests flow emits while resumed opens the
 * chooser, and the chosen member goes back to that presenter. recreate clears view models and the
 * request cache before restarting.
 */
package app.base2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.cast.CastDevicePopup
import app.cast.CastDevicePopupFactory
import app.di.prefs.RestApiFactory
import app.member.ui.MembersActivityContract
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.tvapi.members.MembersActivity
import app.ui.membericon.BaseViewModel
import app.ui.membericon.MemberIconBinder
import app.util.isLandscape
import app.util.showProgressDialog as createProgressDialog
import injection.TvBaseActivity
import javax.inject.Inject
import nl.wellaria.vlaanderen.R
import norvaren.PinContract
import norvaren.PinContractData

abstract class BaseCastActivity : TvBaseActivity() {
    @Inject lateinit var castDialog: CastDevicePopup
    @Inject lateinit var webRequest: RestApiFactory
    @Inject lateinit var sessionHandler: SessionHandler2

    protected var progressDialog: AlertDialog? = null
    @Inject lateinit var componentIconProvider: MemberIconBinder
    /**
     * Read lazily because resources are not usable while the activity is being constructed;
     * isPhone is simply the negation.
     */
    protected val isTablet by lazy { resources.getBoolean(R.bool.is_tablet) }
    protected val isPhone by lazy { !isTablet }

    /**
     * Override in subclasses to control initial progress dialog display. When `true` (default),
     * [showProgressDialog] is called in [onCreate].
     */
    open fun shouldShowProgressOnCreate(): Boolean = true

    /**
     * Registered as a field initializer so it exists before the activity starts; each result
     * carries its own doOnResult callback, which receives the pinResult.
     */
    protected val norvaRenContract: ActivityResultLauncher<PinContractData> =
            registerForActivityResult(PinContract()) { it.doOnResult.invoke(it.pinResult) }

    abstract fun getPresenter(): BaseViewModel

    /**
     * Null for MembersActivity itself, so that activity never launches a chooser for itself; a
     * result with no selectedMember is ignored.
     */
    private val memberSelectionLauncher =
            if (this !is MembersActivity) {
                registerForActivityResult(MembersActivityContract()) {
                    it.selectedMember?.let { ms -> getTvPresenter()?.onMemberSelected(ms) }
                }
            } else null

    private fun getTvPresenter(): MembersPresenter? {
        return getPresenter() as? MembersPresenter
    }

    /**
     * Does nothing unless the presenter is a MembersPresenter.
     */
    private fun startMemberChooser() {
        val presenter = getTvPresenter() ?: return
        val memberSelectionRequests = presenter.memberSelectionRequests()
        // Collection only runs while the activity is resumed, so a launch is never attempted from
        // the background.
        lifecycleScope.launchWhenResumed {
            memberSelectionRequests.collect {
                memberSelectionLauncher?.launch("ACTION_CHOOSE_MEMBER_FORCED")
            }
        }
    }

    protected fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    protected fun isNotOnTv(): Boolean {
        return !isLandscape()
    }

    fun dismissProgress() {
        dismissProgressDialog()
    }

    open fun onFragmentViewCreated(
            fm: FragmentManager,
            f: Fragment,
            v: View
    ) {}

    fun refreshCast() {
        // Throws if the content view cannot be found.
        castDialog.showAt(findViewById(android.R.id.content)!!)
        requireLogin()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1 is handled here: the redirect flag is reset on any result, and a
        // RESULT_OK result also triggers the cache-clearing recreate below.
        if (requestCode == 1) {
            ExApplication.redirectIsBeingHandled = false
            if (resultCode == Activity.RESULT_OK) {
                recreate()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyOrientationPolicy()
        // Injection must happen before any @Inject field is read; onDestroy relies on castDialog
        // being set by this point.
        ExApplication.appComponent().plus(CastDevicePopupFactory(this)).inject(this)
        // Recursive registration also reports fragments nested inside other fragments; the
        // callback field is already initialized because all property initializers run at
        // construction.
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallback, true)
        if (shouldShowProgressOnCreate()) {
            showProgressDialog()
        }

        startMemberChooser()
    }

    /**
     * Dismisses the dialog and releases the cast popup before super.onDestroy so no window or
     * popup outlives the activity.
     */
    override fun onDestroy() {
        dismissProgressDialog()
        castDialog.release()
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallback)
        super.onDestroy()
    }

    private val fragmentLifecycleCallback =
            object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentViewCreated(
                        fm: FragmentManager,
                        f: Fragment,
                        v: View,
                        savedInstanceState: Bundle?
                ) {
                    super.onFragmentViewCreated(fm, f, v, savedInstanceState)

                    // Views of TopComponentFragment2 are not forwarded to subclasses.
                    if (f !is TopComponentFragment2) {
                        this@BaseCastActivity.onFragmentViewCreated(fm, f, v)
                    }
                }
            }

    /**
     * Any exception while creating the dialog is printed and swallowed, leaving progressDialog
     * unchanged.
     */
    protected fun showProgressDialog() {
        try {
            progressDialog = createProgressDialog()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clears in-memory ViewModel and API caches, then recreates.
     */
    override fun recreate() {
        // Clearing the store makes the recreated activity build fresh view models instead of
        // reusing the old ones.
        viewModelStore.clear()
        webRequest.clearCache()
        cacheCleaner.notifyListeners()
        super.recreate()
    }
}
