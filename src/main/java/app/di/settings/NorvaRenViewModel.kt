/*
 * Drives a parental-control PIN screen as a state machine over PinState: submitPin routes each
 * entry by the current state, so CHANGE checks the old PIN and moves to NEW, NEW stores a new PIN
 * and moves to CONFIRM, CONFIRM sends the change and ends in CHANGE_SUCCESSFUL, and VERIFY checks
 * the PIN and ends in VERIFY_SUCCESSFUL. Server calls go through parentalControlDataAccess, and
 * server-reported failures become translated text on errorMessage, an app message event and a
 * message-queue error. Failed verifications are counted in UserPreferences, and once the count
 * reaches three a 60-second lockout is written to the time flow, during which isValidPinLength
 * rejects every PIN. startTimer counts that lockout down, updateCountdown rebuilds it from the
 * stored failure time, and reaching zero returns to VERIFY and clears the counter.
 */
package app.di.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.actions.AnalyticsTracker
import app.config.FeatureConfig
import app.di3.ParentalControl
import app.di3.PermissionChecker
import app.di3.TranslationService
import app.messagequeue.NotificationSocket
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.common.AppMessageEvent
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.ui.AppComponentHolder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.launch

import norvaren.PinState
import norvaren.PinState.CHANGE
import norvaren.PinState.CHANGE_SUCCESSFUL
import norvaren.PinState.CONFIRM
import norvaren.PinState.NEW
import norvaren.PinState.VERIFY
import norvaren.PinState.VERIFY_SUCCESSFUL

import s0.SettingsRepository

import app.ui.tickerLong

import java.util.concurrent.TimeUnit

class NorvaRenViewModel(
    private val permissionManager: PermissionChecker,
    private val sharedPrefs: UserPreferences,
    private val settingsManager: SettingsRepository,
    private val parentalControlDataAccess: ParentalControl,
    private val translator: TranslationService,
    private val flavorConstantsKt: FeatureConfig,
    private val messageQueue: NotificationSocket
) : ViewModel() {

    companion object {
        /**
         * Three counted failures start a lockout of WRONG_PERIOD_IN_SEC seconds; that same value
         * seeds the countdown and bounds when stored failures expire.
         */
        private const val WRONG_PIN_CHANCES: Int = 3
        private const val TEN_SEC: Int = 10
        private const val WRONG_PERIOD_IN_SEC: Int = TEN_SEC * 6 // 1 min
    }

    /**
     * Non-null while a countdown coroutine runs; the tick collector sets it back to null at zero
     * so startTimer can launch a new one.
     */
    private var timerJob: Job? = null

    /**
     * Init blocks and property initializers run in declaration order, so this runs before the
     * properties below exist and may only use constructor properties such as sharedPrefs.
     */
    init {
        resetWrongAttemptsIfExpired()
    }

    private val _timeStateFlow: MutableStateFlow<Int> = MutableStateFlow(0)
    /**
     * Holds the seconds left in the lockout; 0 means no lockout, and any positive value blocks PIN
     * checks through isTooMany.
     */
    private var timeStateFlow: StateFlow<Int> = _timeStateFlow
    private val currentState = MutableLiveData<PinState>()
    private val errorMessage = MutableLiveData<String>()
    private val loading = MutableLiveData<Boolean>()
    private val _appMessageEvent = MutableSharedFlow<AppMessageEvent>()
    private val appMessageEvent: Flow<AppMessageEvent> = _appMessageEvent
    /**
     * Read once at construction, so isGracePeriodValid() returns this snapshot, not a fresh check.
     */
    private val isGracePeriodValid = parentalControlDataAccess.isWithinGracePeriod()
    /**
     * newPin and oldPin carry the change flow across steps: oldPin is set after the old PIN
     * verifies, newPin when NEW accepts an entry, and both are compared in later steps.
     */
    private var newPin = ""
    private var oldPin = ""
    // Read on each use, so it follows the lockout countdown.
    @get:JvmName("lockoutRunning")
    private val isTooMany get() = timeStateFlow.value > 0

    /**
     * Returns false without calling the server when the PIN is too short or a lockout is running,
     * so those entries are never counted as failures.
     */
    private suspend fun checkPinWithServer(pin: String): Boolean {
        if (!isValidPinLength(pin)) return false
        // Only NorvatorErrorResult counts as a wrong PIN. An ErrorResult (thrown failure) leaves
        // the counter untouched.
        when (val result = parentalControlDataAccess.verifyPin(pin)) {
            is SuccessResult -> {
                sharedPrefs.resetFailedPinAttempts()// reset failedPinAttemptsCount
                // The verified PIN holds for the grace period (ParentalControlRepository.isWithinGracePeriod).
                sharedPrefs.saveLastNorvaRenTime()
                // A wrong PIN falls through to false after counting the failure and reporting it;
                // the caller then leaves the state unchanged so the user can retry.
                return true
            }
            is ErrorResult -> result.throwable.printStackTrace()
            is NorvatorErrorResult -> {
                // When the server gives no label, a fixed incorrect-PIN key is translated instead.
                registerFailedAttempt(
                    errorMessage = result.error.label ?: "sg.ui.error.parental.incorrect_parental_pin",
                    errorCode = result.error.userCode
                )
                reportApiError(result)
            }
        }
        return false
    }

    private suspend fun changePin(oldPin: String, newPin: String): Boolean {
        // The event is tracked before the server call, so it is recorded whether or not the change
        // succeeds.
        getAnalytics().trackEvent("pin_set")
        when (val result = parentalControlDataAccess.changePin(oldPin, newPin)) {
            is SuccessResult -> return true
            is ErrorResult -> result.throwable.printStackTrace()
            is NorvatorErrorResult -> {
                // Uses the server label when present, otherwise the raw server message, as the
                // text to translate.
                postErrorMessage(
                    result.error.label ?: result.error.message,
                    result.error.userCode
                )
                reportApiError(result)
            }
        }
        return false
    }

    /**
     * If the time period exceeded between the last wrong pin attempt, it means wrongly entered pin counter
     * should be reset to 0
     */
    private fun resetWrongAttemptsIfExpired() {
        // Clears the counter only when it stands at exactly three and the last recorded failure is
        // more than 60 seconds old.
        if (System.currentTimeMillis() - sharedPrefs.getLastWrongPinTime() > TimeUnit.SECONDS.toMillis(WRONG_PERIOD_IN_SEC.toLong())
            && sharedPrefs.getFailedPinAttempts() == WRONG_PIN_CHANCES.toLong()) {
            sharedPrefs.resetFailedPinAttempts()
        }
    }

    private fun reportApiError(result: NorvatorErrorResult<*>) {
        // Emitting on the shared flow may suspend, so it runs in its own coroutine while the queue
        // message is sent at once.
        viewModelScope.launch {
            _appMessageEvent.emit(AppMessageEvent(result.error.userCode, result.error.message))
        }
        // The title is only set when the error has a label, translated first; otherwise it is
        // null.
        messageQueue.sendError(
            code = result.error.userCode,
            message = result.error.message,
            title = result.error.label?.let(translator::translate),
            context = MessageQueryContext.API,
            errorLevel = result.error.errorLevel
        )
    }

    private fun postErrorMessage(message: String, errorCode: String?) {
        // A null error code is passed as an empty string, so the translation always gets an
        // argument.
        errorMessage.postValue(translator.translateWithErrorCodeArgs(message, errorCode ?: ""))
    }

    private suspend fun verifyOldPin(pin: String) {
        loading.postValue(true)
        if (checkPinWithServer(pin)) {
            oldPin = pin
            // The old PIN is kept so confirmNewPin can send it with the new one and setNewPin can
            // reject reusing it.
            currentState.postValue(NEW)
        }
        loading.postValue(false)
    }

    private suspend fun confirmNewPin(pin: String) {
        loading.postValue(true)
        // On a mismatch the state stays CONFIRM and newPin is kept, so the user can re-enter the
        // confirmation.
        if (pin != newPin) {
            postErrorMessage("sg.ui.error.parental.pin.new.different", null)
            loading.postValue(false)
        } else {
            if (changePin(oldPin, pin)) {
                currentState.postValue(CHANGE_SUCCESSFUL)
            }
            loading.postValue(false)
        }
    }

    private fun setNewPin(pin: String) {
        // Rejects a new PIN equal to the verified old one and stays in NEW; otherwise it moves to
        // CONFIRM without a server call.
        if (pin == oldPin) {
            postErrorMessage("sg.ui.error.parental.pin.not_the_same", null)
        } else {
            newPin = pin
            currentState.postValue(CONFIRM)
        }
    }

    private suspend fun verifyCurrentPin(pin: String) {
        loading.postValue(true)
        if (checkPinWithServer(pin)) {
            currentState.postValue(VERIFY_SUCCESSFUL)
        }
        loading.postValue(false)
    }

    private fun registerFailedAttempt(errorMessage: String, errorCode: String?) {
        sharedPrefs.incrementFailedPinAttempts()
        // With three chances, the third failure sets the countdown to 60 and stamps the time that
        // updateCountdown and resetWrongAttemptsIfExpired measure from.
        if (sharedPrefs.getFailedPinAttempts() >= WRONG_PIN_CHANCES) {
            _timeStateFlow.value = WRONG_PERIOD_IN_SEC
            sharedPrefs.saveLastWrongPinTime()
        }
        postErrorMessage(errorMessage, errorCode)
    }

    fun updateCountdown() {
        // Rebuilds the remaining lockout from the stored failure time; for example 15,400 ms
        // elapsed gives 15 whole seconds and a countdown of 45. After 60 seconds the flow is left
        // unchanged.
        val diff = System.currentTimeMillis() - sharedPrefs.getLastWrongPinTime()
        if (diff < TimeUnit.SECONDS.toMillis(WRONG_PERIOD_IN_SEC.toLong())) {
            _timeStateFlow.value = (WRONG_PERIOD_IN_SEC - TimeUnit.MILLISECONDS.toSeconds(diff).toInt())
        }
    }

    fun getCurrentState(): LiveData<PinState> = currentState

    fun getErrorMessage(): LiveData<String> = errorMessage

    fun getAnalytics(): AnalyticsTracker = AppComponentHolder.getApiComponent()

    fun getAppMessageEvent(): Flow<AppMessageEvent> = appMessageEvent

    fun getTimeState(): StateFlow<Int> = timeStateFlow

    /**
     * With the adult EPG flag on, parental control is always usable; otherwise the permission
     * check decides.
     */
    fun canUseParentalControl(): Boolean =
        if (flavorConstantsKt.isAdultEpgEnabled) true else permissionManager.isEnabled()

    fun isGracePeriodValid() = isGracePeriodValid

    suspend fun isParentalControlEnabled(): Boolean {
        // A null settings result counts as disabled.
        return (settingsManager.loadSettings())?.parentalControlEnabled == true
    }

    fun isTooMany() = isTooMany

    fun getLoading(): LiveData<Boolean> = loading

    private inner class TimerTickCollector (private val scope: CoroutineScope) : FlowCollector<Long> {

        override suspend fun emit(value: Long) {
            // Each tick takes one second off the countdown; at zero the screen goes back to VERIFY
            // and the stored failure count is cleared.
            _timeStateFlow.value--
            if (_timeStateFlow.value == 0) {
                currentState.postValue(VERIFY)
                timerJob = null
                //Reset state when moving to verify state
                sharedPrefs.resetFailedPinAttempts()
                // Cancels the scope of the coroutine that collects the ticks, which ends the
                // countdown.
                scope.cancel()
            }
        }
    }

    fun submitPin(pin: String) {
        viewModelScope.launch {
            // Reads the current state inside the coroutine; CHANGE_SUCCESSFUL, VERIFY_SUCCESSFUL
            // or no state yet ignore the entry.
            when (getCurrentState().value) {
                CHANGE -> verifyOldPin(pin)
                CONFIRM -> confirmNewPin(pin)
                NEW -> setNewPin(pin)
                VERIFY -> verifyCurrentPin(pin)
                else -> {}
            }
        }
    }

    fun setState(state: PinState) {
        currentState.postValue(state)
    }

    /**
     * The length check runs first and posts its own error; only a PIN of at least four characters
     * then also needs no lockout. For example "123" posts an error, while "1234" during a lockout
     * returns false with no message.
     */
    fun isValidPinLength(pin: String): Boolean =
        (pin.length >= 4).also {
            if (!it) postErrorMessage("sg.ui.account.purchasepin.incorrect_length", null)
        } && !isTooMany

    fun startTimer() {
        // The null check keeps a second call from starting a parallel countdown that would
        // decrement the same flow twice per second.
        if (timerJob == null) {
            timerJob = with(viewModelScope) {
                // The collector gets this coroutine's scope so it can cancel its own collection
                // when the countdown reaches zero.
                launch(Dispatchers.Main) {
                    tickerLong(1, TimeUnit.SECONDS)
                        .cancellable()
                        .collect(TimerTickCollector(this))
                }
            }
        }
    }
}
