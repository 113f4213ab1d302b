/*
 * Displays a fixed prefix inside a Material text field by painting it on the canvas and shifting
 * the input right. The prefix comes from a styled attribute or setPrefix; after measuring, the
 * left padding is widened once by the prefix width, and onDraw paints the prefix at the old
 * padding on the first line's baseline.
 */
package app.norvator.tv.norvator.tvapi.view;

import app.showcase.PrefixAttrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;

public class PrefixEditText extends TextInputEditText {
    @Nullable
    private String prefix;
    /**
     * -1 means the padding shift has not happened yet; afterwards it holds the original compound
     * left padding, which is where the prefix is drawn.
     */
    float prefixPaddingLeft = -1;

    public PrefixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    // Runs once: remembers the original left padding as the prefix position and shifts the text past the prefix.
    private void applyPrefixPadding() {
        if (prefixPaddingLeft != -1 || prefix == null) {
            return;
        }
        int characters = prefix.length();
        float[] widths = new float[characters];

        getPaint().getTextWidths(prefix, widths);

        float prefixWidth = 0;

        for (float width : widths) {
            prefixWidth += width;
        }

        prefixPaddingLeft = getCompoundPaddingLeft();

        // Example: compound padding 24 and glyph widths 9.5 and 6 give setPadding(39), since 39.5
        // is truncated by the int cast.
        setPadding((int)(prefixPaddingLeft + prefixWidth), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, PrefixAttrs.PREFIX_EDIT_TEXT);

        prefix = ta.getString(0);

        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (prefix != null) {
            int baseline = getLineBounds(0, null);
            canvas.drawText(prefix, prefixPaddingLeft, baseline, getPaint());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        applyPrefixPadding();
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

}
