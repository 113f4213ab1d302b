/*
 * Non-generic type that delegates every call to a state flow of a string paired with a download
 * state.
 */
package app.download2

import kotlinx.coroutines.flow.MutableStateFlow
import tv.norvator.download_to_go.exoplayer.model.DownloadState

class PairFlowWrapper
internal constructor(flow: MutableStateFlow<Pair<String, DownloadState>>) : MutableStateFlow<Pair<String, DownloadState>> by flow
