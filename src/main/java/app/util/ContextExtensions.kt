/*
 * Extension helpers on Context answer device-shape and orientation questions, read dimensions,
 * fonts, colors and drawables from resources and the theme, and start the app's screens. Asset
 * navigation starts at openAsset. Sport events go to a single-component screen. Auto-play goes to
 * playAsset, which hands the asset to ChannelPlayer while a cast session is connected and
 * otherwise starts PlayerActivity. All other assets open the details screen, or refresh it in
 * place. A progress dialog is tied to the nearest LifecycleOwner found by unwrapping
 * ContextWrappers, so it is dismissed on pause. Tracking screen names come from the visible
 * fragment first and fall back to the activity.
 */
package app.util

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.util.TypedValue
import android.view.Gravity
import androidx.annotation.ColorRes
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.actions.TrackingEvent
import app.auth.xml.getAuthenticationFunctions
import app.config.FeatureConfig
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.components.AssetsComponent
import app.norvator.tv.norvator.model.tvapi.components.NavComponent
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.player.ui.PlayerActivity
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import app.norvator.tv.norvator.tvapi.library.collection.LibraryFilterFragment
import app.norvator.tv.norvator.tvapi.tv.TVApiSingleComponentActivity
import app.norvator.tv.norvator.webpage.WebPageActivity
import app.ui.startSceneTransition
import colors.getThemeColor
import com.google.android.gms.common.GoogleApiAvailability
import app.ui.isTablet
import injection.TvBaseActivity
import nl.wellaria.vlaanderen.R

fun Context.isPhone() = !resources.displayMetrics.isTablet()

/**
 * True only for a non-tablet display in portrait; a phone in landscape or a tablet in portrait
 * both give false.
 */
fun Context.isPhonePortrait(): Boolean {
    val orientation = resources.configuration.orientation
    return !resources.displayMetrics.isTablet() && orientation == Configuration.ORIENTATION_PORTRAIT
}

/**
 * Returns `true` if picture-in-picture is enabled, supported by the device and allowed for the app
 */
fun Context.canEnterPictureInPicture(flavorConstants: FeatureConfig) = flavorConstants.isPipEnabled &&
        packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) &&
        isPictureInPictureAllowed()

/**
 * Combines the tablet check with the current configuration orientation, so the result changes on
 * rotation.
 */
fun Context.isTabletLandscape() = resources.displayMetrics.isTablet() && isLandscape()

fun Context.isLandscape() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * Anything other than landscape, including an undefined orientation, maps to portrait; playAsset
 * passes this value to PlayerActivity.
 */
fun Context.orientation() = if (isLandscape()) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

/**
 * Each spacing helper reads its own dimension resource; the half, double and quadruple variants
 * are not computed from this one.
 */
fun Context.space() = resources.getDimensionPixelSize(R.dimen.space)

fun Context.spaceHalf() = resources.getDimensionPixelSize(R.dimen.spaceHalf)

fun Context.spaceDouble() = resources.getDimensionPixelSize(R.dimen.spaceDouble)

fun Context.spaceQuadruple() = resources.getDimensionPixelSize(R.dimen.spaceQuadruple)

/**
 * Resolving with resolveRefs true makes typedValue.resourceId point at the font resource the
 * attribute references.
 */
fun Context.getFontFromAttr(attrId: Int): Typeface? {
    val typedValue = TypedValue()
    val theme = theme
    theme.resolveAttribute(attrId, typedValue, true)
    return ResourcesCompat.getFont(this, typedValue.resourceId)
}

/**
 * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it is
 * absent, and the height is then reported as 0.
 */
fun Context.getStatusBarHeight(): Int {
    var result = 0
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        result = resources.getDimensionPixelSize(resourceId)
    }
    return result
}

/**
 * From Android O the package goes in EXTRA_APP_PACKAGE; earlier releases receive the package name
 * and uid under the literal app_package and app_uid keys.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
fun Context.openNotificationSettings() {
    val intent = Intent()
    intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
    } else {
        intent.putExtra("app_package", packageName)
        intent.putExtra("app_uid", applicationInfo.uid)
    }
    startActivity(intent)
}

/**
 * Opens a page only when the provision has a SimpleSignup function with a signup URL; a null
 * provision, function or URL does nothing. History is kept, unlike the openWebPage default.
 */
fun Context.openSignup(provision: Provision?) {
    val signupUrl = provision?.getAuthenticationFunctions()?.get(AuthenticationFunction.SimpleSignup)?.signupUrl
    signupUrl?.let {
        openWebPage(title = ExApplication.appComponent().translator().translateFormatted("sg.ui.action.signup"), url = it, withoutHistory = false)
    }
}

/**
 * Returns the resource id of a color named brandColor in this package, not the color value;
 * getIdentifier gives 0 when no such resource exists, which becomes null.
 */
fun Context.getBrandColor(): Int? {
    val id = resources.getIdentifier("brandColor", "color", packageName)
    return if (id == 0) null else id
}

/**
 * Builds a non-cancelable dialog with a transparent, centered window so only the progress layout
 * shows, shows it at once, then registers it for dismissal when the owning lifecycle pauses.
 */
fun Context.showProgressDialog(): AlertDialog = AlertDialog.Builder(this)
    .setView(R.layout.dialog_progress)
    .setCancelable(false)
    .create()
    .apply {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)
        show()
    }
    .also { attachDismissLifecycle(it, lifecycleOwner()) }

/**
 * On ON_PAUSE a still showing dialog is dismissed and the optional callback runs. The dismiss
 * listener removes the observer so the lifecycle stops holding it. With a null owner nothing is
 * observed. setOnDismissListener replaces any listener set earlier on the dialog.
 */
private fun attachDismissLifecycle(dialog: AlertDialog, lifecycleOwner: LifecycleOwner?, dismiss: (() -> Unit)? = null) {
    val lifecycleObserver = GenericLifecycleObserver { _, event ->
        if (event == Lifecycle.Event.ON_PAUSE && dialog.isShowing) {
            dialog.dismiss()
            dismiss?.invoke()
        }
    }
    lifecycleOwner?.lifecycle?.addObserver(lifecycleObserver)
    dialog.setOnDismissListener {
        lifecycleOwner?.let {
            it.lifecycle.removeObserver(lifecycleObserver)
        }
    }
}

fun Context.getColorCompat(@ColorRes colorRes: Int) = ContextCompat.getColor(this, colorRes)

fun Context.resolveColor(isActive: Boolean): Int = getThemeColor(isActive)

/**
 * The fragment label wins when the context is a FragmentActivity and the label is not blank;
 * otherwise the activity's event name if it implements TrackingEvent, else an empty string.
 */
fun Context.getScreenName(): String = (this as? FragmentActivity)?.supportFragmentManager?.getFragmentLabel()
    ?.takeIf { it.isNotBlank() }
    ?: (this as? TrackingEvent)?.getEventName()
    ?: ""

/**
 * Looks only at the fragment in fragment_container: a LibraryFilterFragment gives its current page
 * id, another TrackingEvent fragment its event name.
 */
fun FragmentManager.getFragmentLabel(): String {
    return when (val fragment = findFragmentById(R.id.fragment_container)) {
        is LibraryFilterFragment -> fragment.getCurrentPageId()
        is TrackingEvent -> fragment.getEventName()
        else -> (this as? TrackingEvent)?.getEventName() ?: ""
    }
}

/**
 * Converts a dimension theme attribute to whole pixels for the current display metrics; null when
 * the theme does not define the attribute.
 */
fun Context.resolveDimenAttr(res: Int): Int? {
    val tv = TypedValue()
    return if (theme.resolveAttribute(res, tv, true)) {
        TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
    } else {
        null
    }
}

/**
 * Reads a float stored as a resource value by resolving references and taking TypedValue.float.
 */
fun Resources.getFloatValue(floatRes: Int): Float {
    val outValue = TypedValue()
    getValue(floatRes, outValue, true)
    return outValue.float
}

/**
 * Unwraps ContextWrappers until a LifecycleOwner is found. The takeIf ends the loop when a wrapper
 * returns itself as its base, and a non-wrapper context ends it too, giving null.
 */
fun Context.lifecycleOwner(): LifecycleOwner? {
    var context: Context? = this
    while (context != null && context !is LifecycleOwner) {
        context = (context as? ContextWrapper)?.baseContext?.takeIf { it != context }
    }
    return context as? LifecycleOwner
}

/**
 * The NavComponent label falls back to the title when the asset has no label.
 */
fun Context.openSportAsset(shortAsset: ShortSeriesVod) {
    val intent = Intent(this, TVApiSingleComponentActivity::class.java)
    val assetComponent = AssetsComponent(shortAsset)
    intent.putExtra("key_component_extra", NavComponent(shortAsset.id, shortAsset.title, shortAsset.label ?: shortAsset.title, null, assetComponent))
    // Scene transition options exist only when this context is an Activity.
    startActivity(intent, if (this is Activity) this.startSceneTransition() else null)
}

/**
 * pageId defaults to the current screen name, so the details page knows where it was opened from.
 */
fun Context.openAsset(
    shortAsset: ShortAsset, autoPlay: Boolean, playlist: String? = null, pageId: String? = getScreenName(),
    feedPos: Int? = null, assetPos: Int? = null, feedID: String? = null, isRestart: Boolean = false
) {
    // Sport events bypass both playback and the details screen.
    if (shortAsset is ShortSeriesVod && shortAsset.sportEvent) {
        openSportAsset(shortAsset)
        return
    }
    if (autoPlay) {
        if (this is TvBaseActivity) {
            playAsset(shortAsset, playlist, PlayerStartingPoint.AUTOSTART, isRestart)
        } else {
            playAsset(shortAsset, playlist, PlayerStartingPoint.AUTOSTART, isRestart)
        }
    } else {
        val autoAsset = CurrentAssetInfo(shortAsset, autoPlay, playlist)

        // Missing positions become empty strings, so every key carries a string; feedPos 3 with
        // assetPos null gives "3" and "".
        val posFrom = feedPos?.toString() ?: ""
        val posIn = assetPos?.toString() ?: ""

        val intent = Intent(this, TvApiDetailsActivity::class.java)
            .putExtra("key_short_asset", autoAsset)
            .putExtra("key_page_id", pageId)
            .putExtra("key_feed_id", feedID)
            .putExtra("key_feed_pos", posFrom)
            .putExtra("key_asset_pos", posIn)

        val options = if (this is Activity) this.startSceneTransition() else null
        // When the details screen is itself the context, it shows the new asset and reloads page
        // content instead of starting another details activity.
        if (this is TvApiDetailsActivity) {
            showAssetInfo(autoAsset)
            loadPageContent(pageId, posFrom, posIn, feedID)
        } else {
            startActivity(intent, options)
        }
    }
}

/**
 * Opens details by id alone, under key_short_asset_id rather than the key_short_asset object used
 * by openAsset.
 */
fun Context.openAssetDetails(assetID: String, pageId: String?) {
    val intent = Intent(this, TvApiDetailsActivity::class.java)
        .putExtra("key_short_asset_id", assetID)
        .putExtra("key_page_id", pageId)
    val options = if (this is Activity) this.startSceneTransition() else null
    startActivity(intent, options)
}

/**
 * Reads the cast state once: a connected session hands playback to ChannelPlayer, while a null or
 * disconnected state starts PlayerActivity with asset, playlist, orientation, starting point and
 * restart flag as extras.
 */
fun Context.playAsset(shortAsset: ShortAsset, playlist: String?, startingPoint: PlayerStartingPoint, isRestart: Boolean) {
    val castStateInstance = ExApplication.appComponent().castManager().castState.value
    if (castStateInstance?.isConnected() == true) {
        ChannelPlayer.play(shortAsset, startingPoint = startingPoint, playlistParam = playlist)
    } else {
        val intent = Intent(this, PlayerActivity::class.java)
        intent.putExtra("emptyAsset", shortAsset)
        intent.putExtra("playlistParam", playlist)
        intent.putExtra("orientation", orientation())
        intent.putExtra("starting_point", startingPoint)
        intent.putExtra("is_restart", isRestart)
        startActivity(intent)
    }
}

/**
 * withoutHistory defaults to true; openSignup passes false.
 */
fun Context.openWebPage(title: String, url: String, pageType: String? = null, withoutHistory: Boolean = true) {
    WebPageActivity.start(this, url, title, pageType = pageType, withoutHistory = withoutHistory)
}

// Checks whether the picture-in-picture app op is allowed for this app; always false below Android O
private fun Context.isPictureInPictureAllowed(): Boolean = (this.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager)?.let { manager ->
    when {
        // Only MODE_ALLOWED counts; MODE_DEFAULT or MODE_IGNORED give false.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> manager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), packageName) == AppOpsManager.MODE_ALLOWED
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> manager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), packageName) == AppOpsManager.MODE_ALLOWED
        else -> false
    }
} ?: false

/**
 * A missing setting defaults to 0 and counts as auto-rotate disabled.
 */
fun Context.isAutoRotateEnabled(): Boolean = android.provider.Settings.System.getInt(this.contentResolver, android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1

/**
 * 0 is ConnectionResult.SUCCESS; any other status counts as unavailable.
 */
fun Context.isGooglePlayServicesAvailable() = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == 0

fun Context.getSpaceDouble() = spaceDouble()

/**
 * The JvmName keeps this top-level overload from clashing on the JVM with the extension of the
 * same name, which has the same Context parameter.
 */
@JvmName("getSpaceDoubleOf")
fun getSpaceDouble(context: Context) = context.spaceDouble()

fun Context.getSpaceQuadruple() = spaceQuadruple()

@JvmName("getSpaceQuadrupleOf")
fun getSpaceQuadruple(context: Context) = context.spaceQuadruple()

fun Context.getSpaceHalf() = spaceHalf()

/** The drawable a theme attribute (for example selectableItemBackground) points at. */
fun Context.getAttrDrawable(attr: Int): android.graphics.drawable.Drawable? {
    // With a one-element attribute array, index 0 is the requested attribute; the TypedArray is
    // recycled before returning, and a missing attribute yields null.
    val typedArray = obtainStyledAttributes(intArrayOf(attr))
    val drawable = typedArray.getDrawable(0)
    typedArray.recycle()
    return drawable
}
