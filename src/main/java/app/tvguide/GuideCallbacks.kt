/*
 * Declares the callbacks a guide screen gets for showing one channel's programs, loading state,
 * errors and clearing.
 */
package app.tvguide

import app.norvator.tv.norvator.model.channel.BouquetChannelModel

interface GuideCallbacks {
    fun showPrograms(programs: BouquetChannelModel, initialTimestamp: Long)
    fun showLoading()
    fun hideLoading()
    fun showError()
    fun clearPrograms()
}
