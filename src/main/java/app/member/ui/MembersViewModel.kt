/*
 * Manages an account's members: it loads the members and the avatar icons from MembersApi, keeps
 * the members in a StateFlow that is mapped to adapter-model view states, and posts the icons no
 * member uses yet. Saving, selecting, avatar choice and error reporting run as coroutines in
 * viewModelScope, and their results go out through LiveData, StateFlow and SharedFlow fields. The
 * screen mode is an Int bit set built from the companion flags. The icon filter depends on both
 * loads, so it is recomputed after each one.
 */
package app.member.ui

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.actions.AnalyticsTracker
import app.auth.xml.unwrapResult
import app.base2.BaseViewModel
import app.components.BooleanLiveData
import api.ConsentManager
import app.di3.MembersApi
import permission.PermissionChecker
import app.di3.TranslationService
import app.rx.ReloginSubject
import app.member.MemberSelector
import app.messagequeue.NotificationSocket
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.ds.models.stats.errors.ErrorParser
import app.norvator.tv.norvator.ds.models.stats.errors.UHttpError
import app.norvator.tv.norvator.model.common.AppMessageEvent
import app.norvator.tv.norvator.model.members.MemberAdapterModel
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.ui.AppComponentHolder
import app.ui.ConsentEvent
import app.ui.NonNullLiveData
import app.util.await
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

class MembersViewModel(
    removedMemberUseCase: MemberSelector,
    private val translator: TranslationService,
    permissionManager: PermissionChecker,
    private val sharedPrefs: UserPreferences,
    private val members: MembersApi,
    private val provisionRepository: ConsentManager,
    private val messageQueue: NotificationSocket
) : BaseViewModel(removedMemberUseCase, translator, permissionManager, sharedPrefs) {

    /**
     * Cached icon result, so that loadMembers can refilter icons without fetching them again; it
     * stays null until loadAvatars returns.
     */
    private var avatarsResult: app.norvator.tv.norvator.model.tvapi.Result<List<MemberIcon>>? = null
    private var memberToEdit: Member? = null
    /**
     * No replay or buffer, so an emit while nothing collects is dropped, and with collectors it
     * suspends until they receive it.
     */
    private val memberEditResultEvent = MutableSharedFlow<Unit>()
    /**
     * Bit set of the companion flags; starts at NO_MODE (0).
     */
    private val mode = NonNullLiveData(NO_MODE)
    private var isInitialAvatar: Boolean = true
    private val _appMessageEvent = MutableSharedFlow<AppMessageEvent>()
    /**
     * Id of the current member, read from preferences in init and compared in selectMember; it
     * stays null until the posted value is applied.
     */
    private val selectedMemberLiveData = MutableLiveData<String>()
    private val _consent = BooleanLiveData<Unit>()
    /**
     * Starts as Empty and becomes Populated only in loadMembers.
     */
    private val membersViewState = MutableStateFlow<ViewState<List<Member>>>(ViewState.Empty())

    private val _chosenAvatar = MutableStateFlow<MemberIcon?>(null)
    val chosenAvatar: Flow<MemberIcon?> = _chosenAvatar.asStateFlow()

    private val filteredMemberIcons = MediatorLiveData<ViewState<List<MemberIcon>>>()
    val filteredMemberIconsLiveData: LiveData<ViewState<List<MemberIcon>>>
        get() = filteredMemberIcons
    private val errorHandler = MutableLiveData<String>()
    private val reloginTrigger = ReloginSubject.create<Unit>()
    val consent: LiveData<Unit> = _consent
    val memberEditResult: Flow<Unit> = memberEditResultEvent
    val appMessageEvent: Flow<AppMessageEvent> = _appMessageEvent
    /**
     * Cold flow: each collector subscribes to membersViewState, gets its current value first, and
     * then gets each change mapped to an adapter model.
     */
    val memberModelViewState: Flow<ViewState<MemberAdapterModel>> =
        MemberModelFlow(membersViewState, sharedPrefs, translator)

    init {
        // Avatars load before members, so the first filter pass sees Empty members and posts every
        // icon; loadMembers then narrows the list. Consent is checked only after both loads
        // finish.
        viewModelScope.launch {
            loadAvatars()
            loadMembers(false)
            selectedMemberLiveData.postValue(sharedPrefs.readPrefs { getUserName() })
            requestConsent()
        }
    }

    private fun resolveErrorMessage(result: ErrorParser): String? {
        // A blank or null label gives null here, so the raw message is used instead.
        val message = result.label?.let { if (it.isBlank()) null else translator.translate(it) }
        return message ?: result.message
    }

    private fun postErrorMessage(label: String, errorCode: String) {
        errorHandler.postValue(translator.translateWithErrorCodeArgs(label, errorCode))
    }

    private fun handleHttpError(error: HttpException) {
        // Responses with no error body post nothing.
        if (error.response()?.errorBody() != null) {
            errorHandler.postValue(resolveErrorMessage(UHttpError.getHttpError(error)))
        }
    }

    private suspend fun loadAvatars() {
        avatarsResult = members.getMemberIcons()
        updateFilteredIcons(avatarsResult, membersViewState.value)
    }

    private fun requestConsent() {
        viewModelScope.launch {
            // Without storage permission the consent prompt is never posted, whatever
            // needsConsentPrompt would return.
            if (!permissionManager.hasStoragePermission()) {
                return@launch
            }

            if (provisionRepository.needsConsentPrompt()) {
                _consent.postValue(Unit)
            }
        }
    }

    private suspend fun loadMembers(isLoadAfterAdd: Boolean) {
        // A null from unwrapResult leaves the state to unwrapResult and skips the refilter and the
        // tracking.
        unwrapResult(members.getMembers(), membersViewState)?.let {
            membersViewState.value = ViewState.Populated(it)
            updateFilteredIcons(avatarsResult, membersViewState.value)
            // Sign-up is tracked only after an add (saveMember passes true) that leaves exactly
            // five members.
            if (isLoadAfterAdd && it.size == 5) {
                getAnalytics().trackSignUp()
            }
        }
    }

    // removing the member avatars which have already chosen by another member of this account
    private fun updateFilteredIcons(
        avatars: app.norvator.tv.norvator.model.tvapi.Result<List<MemberIcon>>?,
        members: ViewState<List<Member>>?
    ) {
        // Example: icons [A, B, C] and members using B post Populated [A, C]; icons match by
        // equality. If the members are not Populated, all icons are posted. Error results post the
        // matching error state whatever the members' state is.
        if (avatars == null || members == null) return

        if (avatars is SuccessResult && members is ViewState.Populated) {
            val currentIcons = members.data.map { it.icon }
            avatars.data
                .filterNot { icon -> icon in currentIcons }
                .run { filteredMemberIcons.postValue(ViewState.Populated(this)) }
        } else if (avatars is SuccessResult) {
            avatars.data
                .run { filteredMemberIcons.postValue(ViewState.Populated(this)) }
        }

        if (avatars is ErrorResult) {
            filteredMemberIcons.postValue(ViewState.ThrowableError(avatars.throwable))
        } else if (avatars is NorvatorErrorResult) {
            filteredMemberIcons.postValue(ViewState.NorvatorError(avatars.error))
        }
    }

    private fun showNorvatorError(result: NorvatorErrorResult<*>) {
        viewModelScope.launch {
            // The event goes out in a coroutine, so the send to messageQueue below may run before
            // it; the title is sent only when a label exists.
            _appMessageEvent.emit(
                AppMessageEvent(
                    code = result.error.userCode,
                    message = result.error.message
                )
            )
        }
        messageQueue.sendError(
            code = result.error.userCode,
            message = result.error.message,
            title = result.error.label?.let { translator.translate(it) },
            context = MessageQueryContext.API,
            errorLevel = result.error.errorLevel
        )
    }

    fun getMode(): NonNullLiveData<Int> {
        return mode
    }

    fun getReloginTrigger(): ReloginSubject<Unit> {
        return reloginTrigger
    }

    fun isChooseMemberMode(): Boolean {
        // True whenever bit 2 is set, for example for mode 2 or 6.
        return mode.value and CHOOSE_MEMBER_MODE == CHOOSE_MEMBER_MODE
    }

    fun isInitialAvatar(): Boolean {
        return isInitialAvatar
    }

    fun isEditMode(): Boolean {
        // True only when ADD_MODE is set and EDIT_MODE is clear: mode 1 gives true, while mode 5
        // gives 5 and 5 = 5, which is not 1, so false.
        return mode.value and (ADD_MODE or Companion.EDIT_MODE) == ADD_MODE
    }

    fun enterAddMode() {
        // Changes only the opt-ins in ConsentManager; mode is changed separately through
        // setChooseMode.
        viewModelScope.launch {
            provisionRepository.setAllOptIns(true)
        }
    }

    fun exitAddMode() {
        viewModelScope.launch {
            provisionRepository.setAllOptIns(false)
        }
    }

    fun selectMember(member: Member): Boolean {
        // Worked out before the coroutine starts, so the caller gets the answer at once, while the
        // remote call and the reload finish later.
        val reloginNeeded = selectedMemberLiveData.value == member.id
        getAnalytics().trackPlaybackStarted()
        viewModelScope.launch {
            // On success the list is reloaded; when the given member was the current one,
            // reloginTrigger fires after that reload. HTTP errors with a body reach errorHandler,
            // and Norvator errors are only logged.
            when (val memberActiveResult = members.deleteMember(member.id)) {
                is SuccessResult -> {
                    loadMembers(false)
                    if (reloginNeeded) {
                        reloginTrigger.onNext(Unit)
                    }
                }
                is ErrorResult -> {
                    val error = memberActiveResult.throwable
                    if (error is HttpException) {
                        handleHttpError(error)
                    }
                    error.printStackTrace()
                }
                is NorvatorErrorResult -> Log.e(
                    "MembersViewModel",
                    memberActiveResult.error.message
                )
                else -> Unit
            }
        }
        return reloginNeeded
    }

    fun saveMember(member: Member) {
        viewModelScope.launch {
            // A blank id selects addMember; getMemberToEdit returns such a member when none is
            // set.
            val isAdding = member.id.isBlank()
            val result = when {
                isAdding.not() -> members.updateMember(member)
                else -> members.addMember(member)
            }
            when (result) {
                is SuccessResult -> {
                    // The edit result is emitted before the reload, so collectors may see it while
                    // membersViewState still holds the old list.
                    memberEditResultEvent.emit(Unit)
                    loadMembers(isAdding)
                }
                is ErrorResult -> {
                    val error = result.throwable
                    if (error is HttpException) {
                        handleHttpError(error)
                    }
                    error.printStackTrace()
                }
                is NorvatorErrorResult -> {
                    val label = result.error.label
                    // A Norvator error with a null label is dropped with no message at all.
                    if (label != null) {
                        postErrorMessage(label, result.error.userCode)
                        showNorvatorError(result)
                    }
                }
                else -> Unit
            }
        }
    }

    fun trackFirstTimeAction(action: ConsentEvent) {
        getAnalytics().trackOptionSelected("first time", action.eventName)
    }

    fun setChosenAvatar(chosenAvatar: MemberIcon) {
        viewModelScope.launch {
            _chosenAvatar.value = chosenAvatar
        }
    }

    fun chooseAvatar(icon: MemberIcon) {
        viewModelScope.launch {
            // Once an avatar with a non-empty url is chosen, later calls keep it until
            // clearChosenAvatar.
            if (_chosenAvatar.value?.url.isNullOrEmpty().not())
                return@launch

            if (icon.url.isNotBlank()) {
                setChosenAvatar(icon)
            } else {
                // For an icon without a url, the first icon in the filtered Populated state is
                // used; any other state, or an empty list, chooses nothing.
                val avatars = filteredMemberIcons.await()
                if (avatars is ViewState.Populated) {
                    avatars.data.firstOrNull()?.apply {
                        viewModelScope.launch {
                            _chosenAvatar.value = this@apply
                        }
                    }
                }
            }
        }
    }

    fun setChooseMode(enabled: Boolean) {
        // mode.value is read here, but postValue applies later on the main thread, so two quick
        // calls can both start from the same old value.
        var currentMode = mode.value
        if (enabled) {
            currentMode = currentMode or ADD_MODE
        } else {
            // xor only runs when the bit is set, because xor on a clear bit would set it; for
            // example 5 becomes 5 xor 1 = 4.
            if (currentMode and ADD_MODE == ADD_MODE) {
                currentMode = currentMode xor ADD_MODE
            }
        }
        mode.postValue(currentMode)
    }

    fun setInitialAvatar(isInitialAvatar: Boolean) {
        this.isInitialAvatar = isInitialAvatar
    }

    fun setMemberToEdit(memberToEdit: Member?) {
        this.memberToEdit = memberToEdit
    }

    fun getAnalytics(): AnalyticsTracker {
        return AppComponentHolder.instance.getApiComponent()
    }

    fun getErrorHandler(): MutableLiveData<String> {
        return errorHandler
    }

    fun getMemberToEdit(): Member {
        // With no member set, returns a blank one, whose empty id makes saveMember add rather than
        // update.
        return memberToEdit?.clone() ?: Member("", "", "", false, MemberIcon(""))
    }

    fun setModeFromAction(action: String?) {
        // The choose action sets mode to 2; the edit action sets 1 or 4 = 5, for which isEditMode
        // gives false. Any other action, or null, leaves mode as it is.
        when (action) {
            "ACTION_CHOOSE_MEMBER_FORCED" -> mode.postValue(withChooseFlag(NO_MODE))
            "ACTION_MANAGE_MEMBERS_EDIT_MODE_FORCED" -> mode.postValue(withEditFlag(ADD_MODE))
        }
    }

    fun clearChosenAvatar() {
        viewModelScope.launch {
            _chosenAvatar.value = null
        }
    }

    private fun withEditFlag(currentMode: Int): Int {
        return currentMode or Companion.EDIT_MODE
    }

    private fun withChooseFlag(currentMode: Int): Int {
        return currentMode or CHOOSE_MEMBER_MODE
    }

    /**
     * Maps the members' view state to the adapter model state, built with the current user name and member flags.
     */
    private class MemberModelFlow(
        private val upstream: Flow<ViewState<List<Member>>>,
        private val sharedPrefs: UserPreferences,
        private val translator: TranslationService
    ) : Flow<ViewState<MemberAdapterModel>> {
        /**
         * Each collect builds a new mapper, so every collector maps the upstream states on its
         * own.
         */
        override suspend fun collect(collector: FlowCollector<ViewState<MemberAdapterModel>>) {
            upstream.collect(MemberModelMapper(collector, sharedPrefs, translator))
        }

        private class MemberModelMapper(
            private val collector: FlowCollector<ViewState<MemberAdapterModel>>,
            private val sharedPrefs: UserPreferences,
            private val translator: TranslationService
        ) : FlowCollector<ViewState<List<Member>>> {
            override suspend fun emit(value: ViewState<List<Member>>) {
                // Every non-Populated state is copied into the same variant with the new type
                // argument. Populated reads the user name and member flags from preferences at
                // each emission, so a change to them appears with the next upstream state.
                val viewState: ViewState<MemberAdapterModel> = when (value) {
                    is ViewState.Empty -> ViewState.Empty()
                    is ViewState.Loading -> ViewState.Loading()
                    is ViewState.NoResults -> ViewState.NoResults()
                    is ViewState.Populated -> ViewState.Populated(
                        createAdapterModel(
                            members = value.data,
                            selectedMemberId = sharedPrefs.getUserName(),
                            maxMemberCount = sharedPrefs.getMemberFlags(),
                            translator = translator
                        )
                    )
                    is ViewState.ThrowableError -> ViewState.ThrowableError(value.throwable)
                    is ViewState.NorvatorError -> ViewState.NorvatorError(value.norvatorError)
                }
                collector.emit(viewState)
            }
        }
    }

    companion object {
        /**
         * Single-bit flags (1, 2, 4) that are combined with or and tested with and.
         */
        private const val NO_MODE = 0
        private const val CHOOSE_MEMBER_MODE = 2
        private const val EDIT_MODE = 4
        private const val ADD_MODE = 1
    }
}
