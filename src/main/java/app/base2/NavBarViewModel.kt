/*
 * Builds the navigation bar's view state from two inputs, the device profile and the
 * members-enabled flag, merged in a MediatorLiveData that publishes a populated state only once
 * both are known. At construction it refreshes cast devices. It then launches one coroutine that
 * starts profile loading, checks consent, calls the connection listener and sends download
 * statistics. Profile changes arrive both from the controller's flow and from a registered
 * listener, and both go through updateDeviceProfile. onCleared unregisters that listener. The
 * remaining public methods delegate to collaborators for root checks, opt-ins, the beta flag, and
 * asset or channel lookups.
 */
package app.base2

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import api.ConsentManager
import app.actions.AnalyticsTracker
import app.cast.CastViewRepository
import app.components.BooleanLiveData
import app.controllers.BouquetNotifier
import app.controllers.ProfileNotifier
import app.controllers.ProfileListener
import permission.PermissionChecker
import app.di3.TranslationService
import app.download4.FetchDownloadsUseCase
import app.zenvoto.ZenvotoHelper
import app.login.AuthenticationResolver
import app.member.MemberAvailability
import app.member.MemberSelector
import app.messagequeue.NotificationSocket
import app.network.DownloadStatisticsManager
import payment.PaymentManager
import app.player3.PlayerStatsTracker
import app.prefs2.UserPreferences
import app.rx.ReloginSubject
import app.security.RootDetector
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.tvapi.DeviceProfile
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.handleViewState
import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.tvapi.TvApi
import app.ui.AppComponentHolder
import app.ui.DataAccessImpl
import app.ui.membericon.MemberIconBinder
import app.util.getScreenName
import connection.ConnectionListener
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NavBarViewModel(
    removedMemberUseCase: MemberSelector,
    translator: TranslationService,
    permissionManager: PermissionChecker,
    sharedPrefs: UserPreferences,
    areMembersEnabled: MemberAvailability,
    castDevicesRepository: CastViewRepository,
    private val authenticationApiProvider: AuthenticationResolver,
    private val transaction: TvApi,
    private val _purchaseEvent: MutableSharedFlow<PaymentManager.PaymentState>,
    private val bouquetController: BouquetNotifier,
    private val profileController: ProfileNotifier,
    private val provisionRepository: ConsentManager,
    private val playbackStatistics: PlayerStatsTracker,
    val componentIconProvider: MemberIconBinder,
    private val zenvotoHelper: ZenvotoHelper,
    private val _badgeEvent: MutableStateFlow<Int>,
    private val networkListener: ConnectionListener,
    private val fetchDownloadsUseCase: FetchDownloadsUseCase,
    val featureLevel: Int,
    private val downloadStatisticsManager: DownloadStatisticsManager,
    private val messageQueue: NotificationSocket
) : BaseViewModel(
    removedMemberUseCase,
    translator,
    permissionManager,
    sharedPrefs
) {
  /**
   * Index into deviceProfile.value.ui.ui used by getCurrentComponentId; an index past the end,
   * such as 2 on a two-entry list, gives null from getOrNull and so an empty id.
   */
  var selectedItemId = 0

  /**
   * Receives Loading from loadDeviceProfile, whatever handleViewState writes, and Populated from
   * updateNavBar.
   */
  private val _navBarLiveData = MediatorLiveData<ViewState<AuthViewModel>>()
  val navBarLiveData: LiveData<ViewState<AuthViewModel>>
    get() = _navBarLiveData

  private val deviceProfile = MutableLiveData<DeviceProfile>()
  /**
   * Stays null until the flow emits, and updateNavBar ignores a null flag, so no populated state
   * can appear before then.
   */
  private val membersEnabled = areMembersEnabled.areMembersEnabled.asLiveData()
  private val _consent = BooleanLiveData<Unit>()

  val onTranslations = ReloginSubject.create<TranslationService>()

  val consent: LiveData<Unit> = _consent
  val purchaseEvent: Flow<PaymentManager.PaymentState> = _purchaseEvent
  val showForcedUpdate: Flow<Unit> = profileController.showForcedUpdate
  val badgeEvent: Flow<Int> = _badgeEvent
  /**
   * Read once at construction, so later preference changes are not reflected here.
   */
  val isRootCheckEnabled = sharedPrefs.isRootCheckEnabled()

  /**
   * Sends pushed profile changes through the same path as the flow, so duplicate profiles are
   * filtered in one place.
   */
  private val onProfileChangeListener = object : ProfileListener<DeviceProfile> {
    override fun onMarker(data: DeviceProfile) {
      updateDeviceProfile(data)
    }
  }

  init {
    // Runs synchronously in init, before the launched coroutine below.
    castDevicesRepository.refreshDevicesIfEmpty()
    viewModelScope.launch {
      // Sets Loading before checkProvisionConsent suspends, so observers see Loading first.
      loadDeviceProfile()
      checkProvisionConsent()
      networkListener.onDisconnected()
      downloadStatisticsManager.sendStatistics()
    }

    // Each source recomputes with the other's latest value; a profile arriving while the flag is
    // still null publishes nothing until the flag emits.
    _navBarLiveData.addSource(deviceProfile) { p ->
      updateNavBar(p, membersEnabled.value)
    }
    _navBarLiveData.addSource(membersEnabled) { b ->
      updateNavBar(deviceProfile.value, b)
    }
  }

  /**
   * A consent event needs both the preference switch and the repository's check; if either is
   * false, nothing is emitted.
   */
  private suspend fun checkProvisionConsent() {
    if (!preferences.getConsentEnabled()) {
      return
    }

    if (provisionRepository.needsConsentPrompt()) {
      _consent.postValue(Unit)
    }
  }

  /**
   * initStatsLibs runs on every call, even for an unchanged profile, while the assignment and
   * translation event are skipped when the new profile equals the current one.
   */
  private fun updateDeviceProfile(profile: DeviceProfile) {
    playbackStatistics.initStatsLibs()

    if (profile != deviceProfile.value) {
      deviceProfile.value = profile
      onTranslations.onNext(translationService)
    }
  }

  private val analytics: AnalyticsTracker get() = AppComponentHolder.getApiComponent()

  // "016" is the error code for a rooted device
  private fun reportRootError(pageName: String, text: String) {
    // Called from the IO coroutine in checkRootAndShowDialog, so these analytics and socket calls
    // run off the main thread.
    analytics.trackPlaybackPaused()
    analytics.trackPageError(
      pageName, "016", text
    )
    messageQueue.sendError(
      "016", message = text, context = MessageQueryContext.SYSTEM,
      errorLevel = ErrorLevel.WARNING
    )
  }

  /**
   * Both values are required; a missing one leaves the previous state in place rather than
   * clearing it.
   */
  private fun updateNavBar(deviceProfile: DeviceProfile?, membersEnabled: Boolean?) {
    if (deviceProfile == null || membersEnabled == null) {
      return
    }

    _navBarLiveData.value = ViewState.Populated(AuthViewModel(deviceProfile, membersEnabled))
  }

  private fun loadDeviceProfile() {
    _navBarLiveData.value = ViewState.Loading()
    profileController.deviceProfile.onEach { vs ->
      val deviceProfile = handleViewState(vs, _navBarLiveData)
      if (deviceProfile != null) {
        updateDeviceProfile(deviceProfile)
      }
    }.launchIn(viewModelScope)
    // Registered here and removed in onCleared.
    profileController.addListener(onProfileChangeListener)
  }

  override fun refreshNavBar() {
    updateNavBar(deviceProfile.value, membersEnabled.value)
  }

  fun enableMembers() {
    viewModelScope.launch {
      provisionRepository.setAllOptIns(true)
    }
  }

  fun disableMembers() {
    viewModelScope.launch {
      provisionRepository.setAllOptIns(false)
    }
  }

  /**
   * Detection runs on IO and the result is always stored. The dialog appears only when blocking is
   * enabled and the device is rooted, and the coroutine switches to Main before showing it.
   */
  fun checkRootAndShowDialog(activity: Activity) {
    viewModelScope.launch(Dispatchers.IO) {
      val newTest = RootDetector(activity).isRooted()
      preferences.setDeviceRooted(newTest)
      if (preferences.isBlockRootedDevices() && newTest) {
        // orEmpty turns a missing translation into an empty message, which is still reported and
        // shown.
        val message = translationService.translateWithErrorCode("sg.ui.error.device.rooted", "016", emptyList()).orEmpty()
        reportRootError(activity.getScreenName(), message)
        withContext(Dispatchers.Main) {
          DataAccessImpl.showErrorDialog(activity, message)
        }
      }
    }
  }

  /**
   * Only ever turns the flag on. With the flag off, it sets it and returns true; with the flag
   * already on, it returns false and changes nothing.
   */
  fun toggleSetting(): Boolean {
    val prefsSet = preferences
    val betaFeaturesEnabled = prefsSet.isBetaFeaturesEnabled()
    if (!betaFeaturesEnabled) {
      prefsSet.setBetaFeaturesEnabled(true)
    }
    return !betaFeaturesEnabled
  }

  fun trackFirstTimeAction(action: String) {
    analytics.trackOptionSelected(
      "first time", action
    )
  }

  suspend fun getAuthenticationApi(): AuthenticationApi {
    return authenticationApiProvider.getAuthenticationApi()
  }

  /**
   * Returns the helper's badge count.
   */
  suspend fun getZenvotoContactId(): Int {
    return zenvotoHelper.getBadgeCount()
  }

  fun isMemberSessionActive(): Boolean {
    return preferences.isMemberSessionActive()
  }

  suspend fun fetchAsset(id: String): ShortAsset? {
    return transaction.singleAsset(id).getData()
  }

  suspend fun findChannel(channelName: String): ShortChannel? {
    return bouquetController.findChannelByName(channelName)
  }

  /**
   * Unregisters the listener added in loadDeviceProfile, so the controller no longer calls into
   * this cleared instance.
   */
  override fun onCleared() {
    super.onCleared()
    profileController.removeListener(onProfileChangeListener)
    profileController.onInactive()
  }

  /** Id of the bottom navigation component at the selected tab; empty before a profile is loaded. */
  fun getCurrentComponentId(): String = deviceProfile.value?.ui?.ui?.getOrNull(selectedItemId)?.id.orEmpty()
}
