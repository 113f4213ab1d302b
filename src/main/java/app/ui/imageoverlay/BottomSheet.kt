/*
 * Helpers that size and control the Material bottom sheet inside a BottomSheetDialogFragment's
 * dialog. The sheet frame is found by its Material id, and its behavior is read from the
 * CoordinatorLayout params, so both are null until the dialog exists.
 */
package app.ui.imageoverlay

import android.app.Dialog
import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import resourceids.DimenIds


val BottomSheetDialogFragment.sheetContainer: FrameLayout?
    get() = dialog?.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)

val BottomSheetDialogFragment.sheetBehavior: BottomSheetBehavior<View>?
    get() = sheetContainer?.layoutParams?.let { it as? CoordinatorLayout.LayoutParams }?.behavior as? BottomSheetBehavior<View>

fun BottomSheetDialogFragment.limitWidth(maxWidth: Int = resources.getDimensionPixelSize(DimenIds.sizeSmall)) {
    // A decor width of zero, as before layout, never exceeds maxWidth, so the sheet keeps its
    // size.
    if (requireActivity().window.decorView.width > maxWidth) {
        sheetContainer?.setLayoutSize(maxWidth)
    }
}

fun BottomSheetDialogFragment.collapse() {
    sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
}
