/*
 * An image view that keeps a checked flag and exposes it as the Android checked drawable state, so
 * state-list drawables can react to it. The constructor reads the starting flag from XML
 * attributes. setChecked and toggle change it, and each real change calls refreshDrawableState,
 * which rebuilds the state through onCreateDrawableState.
 */
package tv.norvator.norvator_components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

public class CheckableImageView extends AppCompatImageView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean checked;

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleAttrs.CHECKABLE_IMAGE_VIEW);
        checked = ta.getBoolean(StyleAttrs.CHECKED, false);
        ta.recycle();
        // Without this refresh, a checked value set in XML would not show until the first change.
        refreshDrawableState();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserve one extra slot for the checked state
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Returning early on an equal value skips a needless drawable-state rebuild.
        if (this.checked == checked) return;
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
