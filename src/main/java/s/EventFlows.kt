package s

import app.ui.CurrentAssetFlowDelegate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.channels.BufferOverflow

class EventFlows {
    fun createEventFlow(): MutableSharedFlow<Unit> = MutableSharedFlow(
        1,
        0,
        BufferOverflow.DROP_OLDEST
    )

    fun createChannelHolder() = CurrentAssetFlowDelegate(MutableSharedFlow())

    /**
     * The same object is returned, only typed as Flow, so no copy is made.
     */
    fun asReadOnly(flow: MutableSharedFlow<Unit>): Flow<Unit> = flow
}
