/*
 * Callbacks an asset list uses to report clicks, selection, dismissal and measured height.
 */
package app.livetv

import app.norvator.tv.norvator.model.tvapi.ShortAsset

interface AssetActionListener {
	
	fun onAssetClicked(asset: ShortAsset)

	fun onAssetSelected(asset: ShortAsset)

	fun onDismiss()

	fun onHeightMeasured(height: Int)
}
