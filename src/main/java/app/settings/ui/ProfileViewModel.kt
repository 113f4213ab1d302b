/*
 * Backs a profile and settings screen. It exposes flows for the member list, the sign-in and
 * register buttons, the user section, packages, language, several legal and support URLs and a
 * shared progress flag. It also offers actions that switch member or language, reload the session
 * and log out. Most state comes from preferences observed as flows, each combined with the
 * translations flow so it rebuilds when strings change. Session-changing actions raise progress,
 * reload the session, then signal home navigation or the new language; a failed reload is printed
 * and swallowed.
 */
package app.settings.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ConsentManager
import app.auth.LogoutHandler
import app.auth.SsoLoginController
import app.auth.xml.firstValue
import app.auth.xml.hasRegisterAuthentication
import app.auth.xml.hasSignupAuthentication
import app.auth.xml.hasSignupOrRegisterAuthentication
import app.auth.xml.hasTvapiSsoType
import app.components.NpvrVariantHelper
import app.components.PvrVariant
import app.config.FeatureConfig
import app.controllers.MsqEntitlementsRepository
import app.di3.MembersApi
import app.di3.PermissionChecker
import app.di3.TranslationService
import app.ds.timelabel.AssetLabelsProvider
import app.zenvoto.ZenvotoHelper
import app.language.LanguageSettings
import app.member.MemberAvailability
import app.member.ui.createAdapterModel
import app.member.ui.moveSelectedFirst
import app.norvator.tv.norvator.model.tvapi.data
import app.packages.ui.PackagesFetcher
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.extensions.appendToErrorCode
import app.norvator.tv.norvator.model.members.MemberAdapterModel
import app.norvator.tv.norvator.model.packages.PackagesModel
import app.norvator.tv.norvator.model.packages.PackagesResult
import app.norvator.tv.norvator.model.settings.SettingsButtonModel
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.lang.LanguagesModel
import app.norvator.tv.norvator.model.user.UserModel
import app.tvapi.TvApi
import app.translations.StringFlowDelegate
import app.ui.AppComponentHolder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import zenralin.AccountRepository

/**
 * areMembersEnabled and flavorConstants are plain constructor parameters, read only while the
 * member model and the in-app purchase flag are initialized.
 */
class ProfileViewModel(
    private val membersDataAccess: MembersApi,
    val sharedPrefs: UserPreferences,
    areMembersEnabled: MemberAvailability,
    private val langHelper: LanguageSettings,
    private val sessionInvalidator: SsoLoginController,
    val newTranslationsEvent: StringFlowDelegate,
    private val provisionRepository: ConsentManager,
    private val logOutUseCase: LogoutHandler,
    private val accountManager: AccountRepository,
    val translator: TranslationService,
    private val packagesManager: PackagesFetcher,
    private val assetLabelsProvider: AssetLabelsProvider,
    private val zenvotoHelper: ZenvotoHelper,
    private val msqEntitlementsController: MsqEntitlementsRepository,
    private val dispatcher: CoroutineDispatcher,
    private val _badgeEvent: MutableStateFlow<Int>,
    private val transaction: TvApi,
    private val permissionManager: PermissionChecker,
    flavorConstants: FeatureConfig
) : ViewModel() {

    private val compositeDisposable = io.reactivex.disposables.CompositeDisposable()

    /**
     * Replay 1 keeps the Unit emitted from init until the lazily started member model subscribes;
     * without it, combine would never receive its fourth input and would never emit.
     */
    private val memberModelRefreshTrigger = MutableSharedFlow<Unit>(replay = 1)

    /**
     * Has no replay or buffer, so emit suspends until every current collector takes the message,
     * and a message emitted with no collector is dropped.
     */
    private val _notification = MutableSharedFlow<String>()
    val notification: Flow<String> = _notification

    private val badgeEvent: Flow<Int> = _badgeEvent
    /**
     * Parent job for selectMember coroutines; because it replaces the Job in viewModelScope's
     * context, those coroutines are its children rather than children of viewModelScope's job.
     */
    val reloadProfileJob = Job()

    /**
     * combine emits nothing until all four sources have emitted once, then rebuilds on any change;
     * every rebuild with members enabled calls the members API again. Lazily starts on the first
     * subscriber and replays the last model to later ones.
     */
    val memberAdapterModel: SharedFlow<MemberAdapterModel?> =
        combine(
            areMembersEnabled.areMembersEnabled,
            sharedPrefs.observe(AccountDetailSelector()),
            newTranslationsEvent,
            memberModelRefreshTrigger
        ) { areMembersEnabled, selectedMemberId, _, _ ->
            if (!areMembersEnabled)
                null
            else
                createAdapterModel(
                    fetchMembers(selectedMemberId),
                    selectedMemberId,
                    sharedPrefs.getMemberSettings(),
                    translator
                )
        }
            .shareIn(viewModelScope, SharingStarted.Lazily, 1)

    /**
     * Captured once at construction, so later config changes are not seen.
     */
    private val isInAppPurchaseEnabled = flavorConstants.isInAppPurchaseEnabled

    /**
     * Shared by selectMember, changeLanguage, invalidateSessionAndGoHome and logOut; when two
     * overlap, the first to finish sets it false while the other is still running.
     */
    private val progress = MutableStateFlow(false)

    fun isVariantSelected(variant: PvrVariant) = variant == NpvrVariantHelper.resolveVariant(sharedPrefs)

    fun isInAppPurchaseEnabled(): Boolean {
        return isInAppPurchaseEnabled
    }

    private val _registerButtonModel = MutableStateFlow(SettingsButtonModel())
    private val _logInButtonModel = MutableStateFlow(SettingsButtonModel())
    private val _userModel = MutableSharedFlow<UserModel?>(1)
    private val _packageList = MutableSharedFlow<Pair<List<PackagesModel>, String>>(1)
    private val _language = MutableSharedFlow<String>(1)
    /**
     * With replay 1, a collector that subscribes later still receives the most recent navigation
     * signal.
     */
    private val _goToHomePage = MutableSharedFlow<Unit>(1)
    val goToHomePage: Flow<Unit> = _goToHomePage

    /**
     * Runs after the fields declared above it and before those below; the coroutines it starts use
     * only members declared above. refreshMembers goes first so the refresh trigger holds a value.
     */
    init {
        refreshMembers()

        viewModelScope.launch {
            observeSignInButtons()
            // observeSignInButtons returns as soon as its collector is launched, so this waits
            // only on hasAccount, whose result stays fixed for the whole user-model collection.
            loadUserModel(accountManager.hasAccount())
        }
    }

    /**
     * Pairs the list with the language code read at emission time.
     */
    private suspend fun emitPackages(packages: List<PackagesModel>) {
        _packageList.emit(packages to sharedPrefs.getLanguageCode())
    }

    /**
     * Returns silently when the fetch data or the product details are null; a notification is sent
     * only when the package list is missing and the response carries a non-blank status code with
     * a non-success result.
     */
    fun loadPackages() {
        viewModelScope.launch {
            val orderList = packagesManager.fetchPackages().data ?: return@launch

            val packages = orderList.packagesData?.packages
            if (packages == null) {
                if (!orderList.statusCode.isNullOrBlank() && orderList.result != PackagesResult.Success.type) {
                    // Falls back to a generic error key when the response has no label; a null
                    // translation becomes an empty message.
                    val message = translator.translate(
                        orderList.label ?: "sg.ui.error.something.wrong"
                    ).orEmpty()
                    val errorCode =
                        orderList.statusCode?.let { message.appendToErrorCode(it) } ?: message
                    _notification.emit(errorCode)
                }
                return@launch
            }
            val getProductDetails =
                transaction.getProductDetails().data ?: return@launch

            // Each package gets the first product whose id equals its packageId, or null. Example:
            // packages p1, p2 with products [p2] give (p1, null) and (p2, product p2).
            val packagesList = packages.map { packageData ->
                PackagesModel(
                    packageData,
                    getProductDetails.firstOrNull { it.id == packageData.packageId }
                )
            }

            emitPackages(packagesList)
        }
    }

    /**
     * Each of these calls fetches the provision again rather than caching it.
     */
    suspend fun getProvision() = provisionRepository.fetchProvision()

    suspend fun hasTvApiProvision(): Boolean {
        return provisionRepository.fetchProvision().hasRegisterAuthentication
    }

    suspend fun hasSapiProvision(): Boolean {
        return provisionRepository.fetchProvision().hasSignupAuthentication
    }

    suspend fun isLoggedIn(): Boolean {
        return sharedPrefs.readPrefs(AsyncFlagSelector())
    }

    /**
     * FlagCombiner reduces the option flag and translations to loginEnabled; each emission
     * refetches the provision and both button labels. Register is shown only when login is enabled
     * and the provision has signup or register authentication.
     */
    private suspend fun observeSignInButtons() {
        combine(
            sharedPrefs.observe(MenuOptionEnabledSelector()),
            newTranslationsEvent,
            FlagCombiner()
        ).onEach { loginEnabled ->
            val registerText = translator.translateArrayAsync("sg.ui.action.signup")
            val showRegister = loginEnabled &&
                    provisionRepository.fetchProvision().hasSignupOrRegisterAuthentication
            _registerButtonModel.value = SettingsButtonModel(registerText, showRegister)

            val loginText = translator.translateArrayAsync("sg.ui.action.signin")
            _logInButtonModel.value = SettingsButtonModel(loginText, loginEnabled)
        }.launchIn(viewModelScope)
    }

    /**
     * The five sources must each emit once before the first model appears.
     */
    private suspend fun loadUserModel(isLoggedIn: Boolean) {
        combine(
            sharedPrefs.observe(UserNameSelector()),
            sharedPrefs.observe(AccountLabelSelector()),
            sharedPrefs.observe(MenuOptionShownSelector()),
            msqEntitlementsController.entitlements,
            newTranslationsEvent
        ) { userName, userLabel, hide, data, _ ->
            // a hidden user section is emitted as null
            if (hide) {
                return@combine null
            }

            val username = userName.orEmpty()
            val stringLoggedInAs = translator.translateArrayAsync("sg.ui.signin.logged_in.label")
            val label = userLabel?.let { translator.translateArrayAsync(it) }
            // Takes the background of the first stored label entry equal to userLabel, or null
            // when none matches.
            val labelBackgroundColor = sharedPrefs.getUserLabels().find { it.label == userLabel }?.backgroundColor
            // Calls the member function, which rereads the stored flag on every emission, while
            // the isLoggedIn parameter stays the value passed at start.
            val showLogOut = isLoggedIn()
            return@combine UserModel(
                userName = username,
                stringLoggedInAs = stringLoggedInAs,
                userLabel = label,
                labelBackgroundColor = labelBackgroundColor,
                isLoggedIn = showLogOut,
                isSignInFlowVisible = isLoggedIn,
                isVoucherCode = data?.isVoucher() == true,
                myAccount = accountManager.getMyAccount(),
                unsubscribeUrl = accountManager.getUnsubscribeUrl()
            )
        }
            .onEach {
                _userModel.emit(it)
            }
            .launchIn(viewModelScope)
    }

    /**
     * Not shared, so each collector runs its own combine; it re-evaluates whenever translations
     * change.
     */
    private val isConsentEnabled: Flow<Boolean> = combine(
        sharedPrefs.observe(OptionActiveSelector()),
        newTranslationsEvent,
        FlagPassCombiner()
    )

    fun consentEnabled() = isConsentEnabled

    private val isFirebaseEnabled: Flow<Boolean> = sharedPrefs.observe(OptionActiveFlagSelector())

    fun firebaseEnabled(): Flow<Boolean> = isFirebaseEnabled

    fun hasPermission(): Boolean {
        return permissionManager.isEnabled()
    }

    val registerButtonModel: Flow<SettingsButtonModel> = _registerButtonModel

    val logInButtonModel: Flow<SettingsButtonModel> = _logInButtonModel

    val userModel: Flow<UserModel?> = _userModel

    /**
     * Obtained once at construction.
     */
    val languagesModel: Flow<LanguagesModel> = langHelper.getModel()

    val packageList: Flow<Pair<List<PackagesModel>, String>> = _packageList

    val language: Flow<String> = _language

    val showProgress: Flow<Boolean> = progress

    /**
     * Each emission reruns the member model with the current values of its other sources,
     * refetching members.
     */
    fun refreshMembers() = viewModelScope.launch {
        memberModelRefreshTrigger.emit(Unit)
    }

    private suspend fun fetchMembers(selectedMemberId: String): List<Member> {
        // A null response yields an empty list, so the adapter model is still built.
        val response = membersDataAccess.getMembers().data
        return response?.let {
            response.moveSelectedFirst(selectedMemberId)
        } ?: emptyList()
    }

    /**
     * The member id is stored before the reload, so it stays changed when the reload fails;
     * navigation happens only after a successful reload, and progress is cleared either way.
     */
    fun selectMember(memberId: String) =
        CoroutineScope(this.viewModelScope.coroutineContext + reloadProfileJob).launch {
            progress.value = true
            sharedPrefs.setSelectedMemberId(memberId)
            try {
                sessionInvalidator.reloadSessionData()
                _goToHomePage.emit(Unit)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            progress.value = false
        }

    /**
     * Built like the four URL flows below it: a flow from its emitter, combined with translations
     * through TokenLoader, upstream run on dispatcher. Eagerly starts collecting at construction
     * and keeps the last URL for new subscribers.
     */
    private val privacyPolicyUrl = combine(
        flow(PrivacyFlowEmitter()),
        newTranslationsEvent,
        TokenLoader(this)
    )
        .flowOn(dispatcher)
        .shareIn(
        this.viewModelScope,
        SharingStarted.Eagerly,
        1
    )

    fun privacyPolicyUrl(): Flow<String?> = privacyPolicyUrl

    private val termsUrl = combine(
        flow(TncFlowEmitter()),
        newTranslationsEvent,
        TokenLoader(this)
    )
        .flowOn(dispatcher)
        .shareIn(
            this.viewModelScope,
            SharingStarted.Eagerly,
            1
        )

    fun termsUrl(): Flow<String?> = termsUrl

    private val selfCareUrl = combine(
        flow(FaqFlowEmitter()),
        newTranslationsEvent,
        TokenLoader(this)
    )
        .flowOn(dispatcher)
        .shareIn(
            this.viewModelScope,
            SharingStarted.Eagerly,
            1
        )

    fun selfCareUrl(): Flow<String?> = selfCareUrl

    private val supportUrl = combine(
        flow(SupportFlowEmitter()),
        newTranslationsEvent,
        TokenLoader(this)
    )
        .flowOn(dispatcher)
        .shareIn(
            this.viewModelScope,
            SharingStarted.Eagerly,
            1
        )

    fun supportUrl(): Flow<String?> = supportUrl

    private val aboutUrl = combine(
        flow(AboutFlowEmitter()),
        newTranslationsEvent,
        TokenLoader(this)
    )
        .flowOn(dispatcher)
        .shareIn(
            this.viewModelScope,
            SharingStarted.Eagerly,
            1
        )

    fun aboutUrl(): Flow<String?> = aboutUrl

    /**
     * setLanguage reports whether the session must be reloaded; when it returns false, nothing is
     * emitted on language. The new language is emitted only after a successful reload.
     */
    fun changeLanguage(langCode: String) = viewModelScope.launch {
        progress.value = true
        val shouldInvalidate = langHelper.setLanguage(langCode, true)
        if (shouldInvalidate) {
            try {
                sessionInvalidator.reloadSessionData()
                _language.emit(langCode)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        progress.value = false
    }

    /**
     * Tracks the logout before raising progress, then follows the same reload-then-navigate path
     * as selectMember without changing the stored member.
     */
    fun invalidateSessionAndGoHome() = viewModelScope.launch {
        AppComponentHolder.instance.getApiComponent().trackLogout()
        progress.value = true
        try {
            sessionInvalidator.reloadSessionData()
            _goToHomePage.emit(Unit)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        progress.value = false
    }

    /**
     * Runs in the caller's coroutine rather than viewModelScope and returns the logout handler's
     * result unchanged.
     */
    suspend fun logOut() : Boolean {
        progress.value = true
        AppComponentHolder.instance.getApiComponent().trackLogout()
        val loggedOut = logOutUseCase.logout()
        progress.value = false

        return loggedOut
    }

    fun disposeAll() = compositeDisposable.clear()

    fun getBadgeEvent(): Flow<Int> {
        return badgeEvent
    }

    suspend fun getAssetLabelsRules(): AssetLabelsRules {
        return assetLabelsProvider.assetLabelsRules.firstValue()
    }


    /**
     * Chooses TVAPI only when the provision is non-null and has the TV API SSO type; a null
     * provision or any other type gives SAPI.
     */
    suspend fun getAuthenticationApi(): AuthenticationApi {
        val provision = provisionRepository.fetchProvision()
        return provision?.takeIf { provision.hasTvapiSsoType() }
            ?.let { AuthenticationApi.TVAPI }
                ?: AuthenticationApi.SAPI
    }

    suspend fun getZenvotoCount(): Int? {
        return zenvotoHelper.getBadgeCount()
    }
}
