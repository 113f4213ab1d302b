package app.ui

import kotlinx.coroutines.flow.Flow

/**
 * Flow of Boolean values that delegates collection to the given flow.
 */
class BooleanFlowDelegate(flow: Flow<Boolean>) : Flow<Boolean> by flow
