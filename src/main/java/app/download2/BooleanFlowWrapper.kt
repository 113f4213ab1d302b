package app.download2

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Non-generic wrapper delegating to a boolean state flow.
 */
class BooleanFlowWrapper internal constructor(flow: MutableStateFlow<Boolean>) : MutableStateFlow<Boolean> by flow
