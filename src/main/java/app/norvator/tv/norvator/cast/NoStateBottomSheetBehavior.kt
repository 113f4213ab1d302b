/*
 * Because both state hooks are overridden, a recreated sheet starts from the state that code sets
 * (CastView sets it hidden in init), not from the position it had before.
 */
package app.norvator.tv.norvator.cast

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** Bottom-sheet behaviour that neither saves nor restores its state; the host sets it. */
class NoStateBottomSheetBehavior<V : View>(context: Context, attrs: AttributeSet?) :
    BottomSheetBehavior<V>(context, attrs) {

    /**
     * EMPTY_STATE carries no data, so restoring has nothing to read.
     */
    override fun onSaveInstanceState(parent: CoordinatorLayout, child: V): Parcelable =
        View.BaseSavedState.EMPTY_STATE

    override fun onRestoreInstanceState(parent: CoordinatorLayout, child: V, state: Parcelable) = Unit
}
