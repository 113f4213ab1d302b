package app.base2

import app.norvator.tv.norvator.model.common.BackoffOSDData
import kotlinx.coroutines.flow.MutableStateFlow

/** Backoff state shared by the session and HTTP layers: the OSD shown while calls wait, and the logout flag. */
class BackoffEvent {
    private val backoffOsd = MutableStateFlow<BackoffOSDData?>(null)
    private val backoffFlag = MutableStateFlow(false)

    fun getBackoffOsd(): BackoffOSDData? = backoffOsd.value

    fun getDelaySeconds(): Long? = backoffOsd.value?.seconds

    suspend fun emitBackoffOsd(data: BackoffOSDData?) = backoffOsd.emit(data)

    fun getBackoffFlag(): MutableStateFlow<Boolean> = backoffFlag
}
