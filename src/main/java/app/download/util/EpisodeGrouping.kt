/*
 * Turns download states into adapter rows in input order, each tagged with its series flag and the
 * number of downloads sharing its asset id.
 */
package app.download.util

import app.download.adapter.DownloadsAdapterItem
import app.download.adapter.isSameDownload
import tv.norvator.download_to_go.exoplayer.model.DownloadState2

/**
 * When the flag is false, a series item matching a row already added via isSameDownload is
 * dropped, so the first one wins.
 */
fun List<DownloadState2>.groupEpisodes(isSeriesGroupingEnabled: Boolean): List<DownloadsAdapterItem> {
    val episodesList = mutableListOf<DownloadsAdapterItem>()
    forEach { d ->
        val downloadItem = d.download
        // group episodes
        if (!isSeriesGroupingEnabled && downloadItem.assetData.isSeries) {
            // skip series that are already in the list
            if (episodesList.any { it.isSameDownload(downloadItem) }) return@forEach
        }

        val isSeries = downloadItem.assetData.isSeries
        // Counted over the whole input list, so three states with one asset id each report 3.
        val count = count { item -> item.download.assetData.assetId == downloadItem.assetData.assetId }
        episodesList.add(DownloadsAdapterItem(d, isSeries, count))
    }
    return episodesList
}
