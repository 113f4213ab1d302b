package s

import app.ui.CurrentAssetFlowDelegate
import kotlinx.coroutines.flow.e0_2
import kotlinx.coroutines.flow.h_2
import kotlinx.coroutines.flow.x_2
import app.coroutines.channel.e_2

class EventFlows {
    fun createEventFlow(): x_2<Unit> = e0_2.b(
        1,
        0,
        e_2.DROP_OLDEST
    )

    fun createChannelHolder() = CurrentAssetFlowDelegate(e0_2.b())

    /**
     * The same object is returned, only typed as h_2, so no copy is made.
     */
    fun asReadOnly(flow: x_2<Unit>): h_2<Unit> = flow
}
