/*
 * Pairs one download state with whether its row is a series, plus the series' episode count.
 */
package app.download.adapter

import tv.norvator.download_to_go.exoplayer.model.DownloadState2

data class DownloadsAdapterItem(val downloadStream: DownloadState2, val isSeries:Boolean, val episodeCount: Int)
