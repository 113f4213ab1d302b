/*
 * Wraps a given mutable shared flow of current asset info and delegates every flow operation to
 * it.
 */
package app.ui

import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import kotlinx.coroutines.flow.MutableSharedFlow

class CurrentAssetFlowDelegate(
    flow: MutableSharedFlow<CurrentAssetInfo>
) : kotlinx.coroutines.flow.MutableSharedFlow<CurrentAssetInfo> by flow
