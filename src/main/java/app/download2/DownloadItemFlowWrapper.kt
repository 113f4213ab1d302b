/*
 * Exposes a shared flow of download error events under a non-generic type that delegates every
 * call.
 */
package app.download2

import kotlinx.coroutines.flow.MutableSharedFlow
import tv.norvator.download_to_go.exoplayer.model.DownloadErrorEvent

class DownloadItemFlowWrapper
internal constructor(flow: MutableSharedFlow<DownloadErrorEvent>) : MutableSharedFlow<DownloadErrorEvent> by flow
