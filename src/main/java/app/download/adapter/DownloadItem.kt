/*
 * Tells whether an adapter row is a series row with the same series id as a given download.
 */
package app.download.adapter

import tv.norvator.download_to_go.exoplayer.model.DownloadItem

fun DownloadsAdapterItem.isSameDownload(download: DownloadItem) : Boolean {
    return isSeries && downloadStream.download.assetData.seriesId == download.assetData.seriesId
}
