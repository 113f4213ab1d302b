/*
 * Tracks whether a Chromecast session is active and tells listeners which player type to use. The
 * devices map holds a connected flag per player type. It gets a Chromecast entry only when Play
 * Services and casting are available at construction; otherwise the cast manager stays null and
 * calls on it are skipped. Session state arriving through onError or onCastConnected flips the
 * flag, and each change is pushed to listeners as the result of getPlayerType.
 */
package app.chromecast

import android.app.Application
import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.model.tvapi.StreamType
import app.cast2.CastManager
import app.cast2.ErrorCodeListener
import app.config.FeatureConfig
import app.di3.TranslationService
import app.util.isGooglePlayServicesAvailable
import com.google.android.gms.cast.framework.CastContext

class ChromecastController(
  private val applicationContext: Application,
  private val translator: TranslationService,
  private val flavorConstants: FeatureConfig
) : ErrorCodeListener, CastController {

  var errorDisplay: ((String) -> Unit)? = null
    private set
  private var chromecastActivityHandler: CastManager? = null
  var onCastErrorRunnable: Runnable? = null
    private set
  private val playerChangeListeners = ArrayList<(PlayerTypes) -> Unit>()
  private var devices = LinkedHashMap<PlayerTypes, Boolean>()
  private var getStreamType: () -> StreamType? = { null }
  private var castDeviceName: String? = null
  /**
   * Checked once, at construction.
   */
  val isGooglePlayServicesAvailable = applicationContext.isGooglePlayServicesAvailable()

  /**
   * False when the map has no Chromecast entry, as when initialisation was skipped.
   */
  val isCasting: Boolean
    get() = CastManager.isAvailable(applicationContext, flavorConstants) && devices[PlayerTypes.CHROMECAST] ?: false

  init {
    if (isGooglePlayServicesAvailable && CastManager.isAvailable(applicationContext, flavorConstants)) {
      initChromecast()
    }
  }

  private fun resetDeviceStates() {
    for (entry in devices.entries) {
      // Only true entries are written; setValue is allowed while iterating the map's entries.
      if (entry.value) entry.setValue(false)
    }
  }

  //chromecast
  private fun initChromecast() {
    val castContext = CastContext.getSharedInstance(applicationContext)
    // When the manager reports an error code, the caller's runnable runs first, and then the code
    // is mapped to a translated message, with a missing translation shown as an empty string. For
    // example, code 15 shows the network-error text.
    chromecastActivityHandler = CastManager(castContext) { error ->
      onCastErrorRunnable?.run()
      // cast status codes: 7 network error, 15 timeout, 2002 canceled
      val msg = when (error) {
        7, 15 ->
          translator.translate("sg.ui.castmenu.chromecast.network_error")
        2002 -> translator.translate("sg.ui.castmenu.casting.canceled")
        else -> translator.translate("sg.ui.castmenu.cast.connect.error")
      }
      errorDisplay?.invoke(msg.orEmpty())
    }
    devices[PlayerTypes.CHROMECAST] = false
  }

  private fun notifyPlayerChanged() {
    playerChangeListeners.forEach {
      it.invoke(getPlayerType())
    }
  }

  override fun release() {
    chromecastActivityHandler?.endSession()
    resetDeviceStates()
    // Listeners learn the fallback player type once the session has ended.
    notifyPlayerChanged()
  }

  override fun setStreamTypeProvider(getStreamType: () -> StreamType?) {
    this.getStreamType = getStreamType
  }

  override fun resetStreamTypeProvider() {
    setStreamTypeProvider { null }
  }

  override fun onError(newState: Int) {
    // 4 is the connected cast state; any other state clears the connected flag.
    if (newState == 4) {
      devices[PlayerTypes.CHROMECAST] = true
      notifyPlayerChanged()
    } else if (devices[PlayerTypes.CHROMECAST] == true) {
      // Listeners are notified only when the flag actually drops from true, not on every
      // non-connected state.
      devices[PlayerTypes.CHROMECAST] = false
      notifyPlayerChanged()
    }
  }

  override fun setCastErrorRunnable(castErrorRunnable: Runnable?) {
    this.onCastErrorRunnable = castErrorRunnable
    // Stored here for the error callback and also handed to the cast manager.
    chromecastActivityHandler?.setOnErrorRunnable(castErrorRunnable)
  }

  override fun connect() {
    if (CastManager.isAvailable(applicationContext, flavorConstants)) {
      chromecastActivityHandler?.register()
      chromecastActivityHandler?.addStateListener(this)
    }
  }

  override fun addPlayerChangeListener(listener: (PlayerTypes) -> Unit) {
    // Lambdas compare by identity, so only the same instance counts as a duplicate and can be
    // removed later.
    if (!playerChangeListeners.contains(listener)) {
      playerChangeListeners.add(listener)
    }
  }

  override fun onCastConnected() {
    devices[PlayerTypes.CHROMECAST] = true
    notifyPlayerChanged()
  }

  override fun getPlayerType(): PlayerTypes {
    // Falls back to the configured player mode when not casting.
    return if (isCasting) PlayerTypes.CHROMECAST else flavorConstants.playerMode
  }

  override fun onIdle() {
  }

  override fun removePlayerChangeListener(listener: (PlayerTypes) -> Unit) {
    playerChangeListeners.remove(listener)
  }

  override fun disconnect() {
    if (CastManager.isAvailable(applicationContext, flavorConstants)) {
      chromecastActivityHandler?.unregister()
      chromecastActivityHandler?.removeStateListener(this)
    }
  }
}
