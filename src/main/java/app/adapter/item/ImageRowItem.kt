package app.adapter.item

import app.norvator.tv.norvator.model.tvapi.AdapterImageType

interface ImageRowItem {
    /**
     * Supplies the image type and icon resource together with row and column positions.
     */
    fun getImageType(): AdapterImageType
    fun getIconRes(): Int
    fun getRowIndex(): Int
    fun getColumnIndex(): Int
}
