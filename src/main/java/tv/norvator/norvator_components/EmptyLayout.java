/*
 * A frame layout that holds one placeholder child, which is visible while the layout is marked
 * empty and GONE otherwise. The constructor takes the placeholder from an XML attribute, inflating
 * that layout or falling back to a plain TextView, and passes it to setEmptyView. setEmptyView
 * swaps the child and reapplies the stored flag, so the flag carries over to a new placeholder.
 * setEmpty records the flag even when there is no placeholder.
 */
package tv.norvator.norvator_components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

public class EmptyLayout extends FrameLayout {

    private boolean isEmpty;
    @Nullable
    private View emptyView;

    public EmptyLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initEmptyView(context, attrs);
    }

    private void initEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        isEmpty = false;
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleAttrs.EMPTY_LAYOUT);
        int emptyViewResource = ta.getResourceId(StyleAttrs.EMPTY_VIEW, 0);
        ta.recycle();

        // Fall back to a plain TextView when no empty view layout is given
        View emptyView;
        if (emptyViewResource == 0) {
            emptyView = new TextView(context);
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Passing this as parent with attachToRoot false gives the view this layout's params
            // without adding it, since setEmptyView adds it.
            emptyView = inflater.inflate(emptyViewResource, this, false);
        }
        setEmptyView(emptyView);
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
        if (emptyView != null) {
            emptyView.setVisibility(empty ? VISIBLE : GONE);
        }
    }

    public void setEmptyText(@StringRes int textResId) {
        setEmptyText(getContext().getString(textResId));
    }

    public void setEmptyView(@Nullable View emptyView) {
        if (this.emptyView != null) removeView(this.emptyView);
        if (emptyView != null) addView(emptyView);
        this.emptyView = emptyView;
        setEmpty(isEmpty);
    }

    public void setEmptyText(CharSequence text) {
        // Nothing happens for a null placeholder or one that is not a TextView, such as a custom
        // layout.
        if (emptyView == null || !(emptyView instanceof TextView)) return;
        TextView emptyText = (TextView) emptyView;
        emptyText.setText(text);
        // Each call also reapplies the EMPTY_TEXT color, replacing any color the TextView had.
        emptyText.setTextColor(ContextCompat.getColor(getContext(), ColorResources.EMPTY_TEXT));
    }
}
