/*
 * Base for binders that prepare a view and then fill it from a CastAsset; onRecycle does nothing
 * unless overridden.
 */
package player

import android.view.View
import app.norvator.tv.norvator.model.tvapi.CastAsset

abstract class AssetItemBinder {
    abstract fun setupView(view: View)
    abstract fun bindAsset(currentAsset: CastAsset)
    open fun onRecycle() {
    }
}
