/*
 * Confirms a reverse pairing from scanned data and reports the outcome on three shared flows: a
 * success carrying a device id, a max-devices event carrying the data and device list, or an error
 * key with an optional user code. connect sets a guard flag, then asks the confirmer and routes
 * its result. A null result falls back to transaction.confirmReversePairing. The flag is never
 * cleared when the work finishes, so resetConnecting must run before another connect has any
 * effect.
 */
package app.pairing.injection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.model.login.ReversePairingConfirmParams
import app.norvator.tv.norvator.model.login.ReversePairingConfirmResponse
import app.norvator.tv.norvator.model.login.reverpairing_tvapi.ReversePairingConfirmTVAPIResponse
import app.norvator.tv.norvator.model.login.reverpairing_tvapi.isErrorResponse
import app.norvator.tv.norvator.model.login.reverpairing_tvapi.isSuccessResponse
import app.norvator.tv.norvator.model.tvapi.DeviceList
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.tvapi.TvApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import pairing.ReversePairingConfirmer

class PairingViewModel(
    private val transaction: TvApi,
    private val reversPairingUseCase: ReversePairingConfirmer
) : ViewModel() {

    /**
     * Replay is 0, so collectors see only events emitted after they subscribe. With no subscriber,
     * an emitted event is dropped.
     */
    private val _maxDeviceEvent: MutableSharedFlow<Pair<String, DeviceList>> = MutableSharedFlow<Pair<String, DeviceList>>(0)
    val maxDeviceEvent: Flow<Pair<String, DeviceList>> = _maxDeviceEvent

    private val _pairingSuccess: MutableSharedFlow<String> = MutableSharedFlow(0)
    val pairingSuccess: Flow<String> = _pairingSuccess

    private val _onError: MutableSharedFlow<Pair<String, String?>> = MutableSharedFlow<Pair<String, String?>>(0)
    val onError: Flow<Pair<String, String?>> = _onError

    /**
     * Set by connect and cleared only by resetConnecting.
     */
    private var isConnecting = false

    private suspend fun emitError(error: String, errorCode: String? = null) {
        _onError.emit(Pair(error, errorCode))
    }

    private suspend fun emitMaxDevices(data: String, devices: DeviceList) {
        _maxDeviceEvent.emit(Pair(data, devices))
    }

    /**
     * Routes the fallback result. A Norvator error that carries a device list becomes a
     * max-devices event; any other Norvator error emits its label, else its message, with the user
     * code.
     */
    private suspend fun handleConfirmResponse(data: String, response: Result<ReversePairingConfirmResponse>) {
        when (response) {
            is SuccessResult -> {
                emitPairingSuccess(response.data)
            }
            is ErrorResult -> {
                response.throwable.printStackTrace()
                emitError("sg.ui.account.qr.not_accept")
            }
            is NorvatorErrorResult -> {
                response.error.solution?.deviceList?.let {
                    emitMaxDevices(data, it)
                } ?: emitError(response.error.label ?: response.error.message, response.error.userCode)
            }
        }
    }

    private suspend fun emitPairingSuccess(response: ReversePairingConfirmResponse) {
        // A null deviceId becomes an empty string, matching the empty id that the TV API success
        // path emits.
        _pairingSuccess.emit(response.deviceId.orEmpty())
    }

    /**
     * Errors fall back in order from label to message to the generic not_accept key. If the
     * response is neither a success nor an error, nothing is emitted and collectors get no event.
     */
    private suspend fun handleTvApiConfirm(response: ReversePairingConfirmTVAPIResponse?) {
        when {
            response == null -> {
                emitError("sg.ui.account.qr.not_accept")
            }
            response.isSuccessResponse() -> {
                _pairingSuccess.emit("")
            }
            response.isErrorResponse() -> {
                emitError(response.label ?: response.message ?: "sg.ui.account.qr.not_accept", response.userCode)
            }
        }
    }

    /**
     * A non-null result is unpacked here. A thrown failure maps to the generic key, and Norvator
     * errors use the same device-list rule as handleConfirmResponse.
     */
    private suspend fun handleTvApiResponse(data: String, deviceId: String?, response: Result<ReversePairingConfirmTVAPIResponse>?) {
        // Without a TV API result, confirm the pairing through the transaction API instead
        if (response == null) {
            var result = transaction.confirmReversePairing(ReversePairingConfirmParams(data, deviceId))
            handleConfirmResponse(data, result)
            return
        }

        when (response) {
            is SuccessResult -> {
                handleTvApiConfirm(response.data)
            }
            is ErrorResult -> {
                response.throwable.printStackTrace()
                emitError("sg.ui.account.qr.not_accept")
            }
            is NorvatorErrorResult -> {
                response.error.solution?.deviceList?.let {
                    emitMaxDevices(data, it)
                } ?: emitError(response.error.label ?: response.error.message, response.error.userCode)
            }
        }
    }

    /**
     * onNewConnection runs synchronously and only when no connect is in flight. For example, with
     * two quick taps the second returns at once and skips the callback.
     */
    fun connect(data: String, deviceId: String? = null, onNewConnection: () -> Unit) {
        if (isConnecting) return
        isConnecting = true
        onNewConnection()
        viewModelScope.launch {
            // The coroutine is cancelled when the ViewModel is cleared. If that happens, no event
            // is emitted and the flag stays set.
            handleTvApiResponse(data, deviceId, reversPairingUseCase.confirm(data))
        }
    }

    fun resetConnecting() {
        isConnecting = false
    }

}
