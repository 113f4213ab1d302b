/*
 * Limits long text to collapsedLineCount lines, ending with an ellipsis and a tappable expand
 * label that reveals the full text. setText stores incoming text as expandedText and resets to the
 * collapsed state. onLayout, once the layout has more lines than allowed, calls collapseText. That
 * method cuts the text at the last allowed line, drops words until that line plus the ellipsis and
 * label fits the width, and sets the result with a clickable span. The setText override compares
 * against the stored collapsed and expanded strings, so the view's own text swaps do not reset
 * that state. The collapsed flag survives save and restore.
 */
package app.norvator.tv.norvator.tvapi.details.view

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.norvator.tv.norvator.ExApplication
import app.ui.ScreenUtils
import app.util.getScreenName
import app.norvator.tv.norvator.model.extensions.lastWord
import app.norvator.tv.norvator.model.extensions.shortenedText
import app.norvator.tv.norvator.model.text.style.NorvatorClickableSpan
import kotlin.jvm.JvmOverloads

class ShowMoreTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    private var isCollapsed = true
    private val dots = "\u2026"

    private var collapsedText: CharSequence = ""
    private var expandedText: CharSequence = ""

    private val tempTextBounds = Rect()

    /**
     * Relayout is only requested once the view has been laid out; before that, the first onLayout
     * uses the new value.
     */
    var collapsedLineCount = 4
        set(value) {
            field = value
            if (isLaidOut) {
                requestLayout()
            }
        }

    /**
     * Set this before layout, because collapseText appends it after the ellipsis and
     * setShortenedText puts the click span on its trailing characters.
     */
    var expandButtonText = ""

    private val onExpandClick = ExpandAction()

    /**
     * Needed so taps reach the clickable span on the expand label.
     */
    init {
        movementMethod = LinkMovementMethod.getInstance()
    }

    private fun collapseText() {
        // Line indexes are zero-based, so with collapsedLineCount 4 this is the end offset of line
        // index 3.
        val collapsedTextLastLineEnd = layout.getLineEnd(collapsedLineCount - 1)
        collapsedText = subText(expandedText, 0, collapsedTextLastLineEnd)

        var lastLineText = trimTrailingSeparators(this.lastLineText)

        // Drops the last word on each pass. It stops when the word sits at index 0, so the line is
        // never emptied.
        while (measureTextWidth(concatText(lastLineText, dotsWithButton)) > width && collapsedText.isNotBlank()) {
            val trimAt = lastLineText.lastIndexOf(lastLineText.lastWord)
            if (trimAt <= 0) {
                break
            }
            lastLineText = trimTrailingSeparators(subText(lastLineText, 0, trimAt))
        }

        measureTextWidth(lastLineText)
        // If the trimmed line is not found, collapsedText stays as the plain cut, with no ellipsis
        // or label appended.
        val trimEndIdx = collapsedText.lastIndexOf(lastLineText.toString())
        if (trimEndIdx >= 0) {
            collapsedText = concatText(subText(collapsedText, 0, trimEndIdx + lastLineText.length), dotsWithButton)
        }
        isCollapsed = true
        setShortenedText(collapsedText)
    }

    private fun setShortenedText(shortenedText: CharSequence) {
        val expandSpannableString = SpannableString(shortenedText)
        val clickableSpan = NorvatorClickableSpan(onExpandClick)
        // For example, "abc… More" has length 9 and "More" has length 4, so the span covers
        // offsets 5 to 9.
        val start: Int = shortenedText.length - expandButtonText.length
        expandSpannableString.setSpan(clickableSpan, start, shortenedText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        setText(expandSpannableString, TextView.BufferType.SPANNABLE)

        maxLines = collapsedLineCount
        requestLayout()
    }

    private val dotsWithButton: String get() = buildString {
        append(dots)
        if (expandButtonText.isNotBlank()) {
            append(" $expandButtonText")
        }
    }

    /**
     * Uses offsets from the current layout of the full text, so it is only valid while that layout
     * has at least collapsedLineCount lines.
     */
    private val lastLineText: CharSequence
        get () {
            val lastLineEnd = layout.run { getLineEnd(collapsedLineCount - 1) }
        val lastLineStart = layout.run { getLineStart(collapsedLineCount - 1) }
        return subText(expandedText, lastLineStart, lastLineEnd)
    }

    /**
     * Assigning expandedText takes setText's else branch, so the state is not reset. Clearing
     * isCollapsed stops onLayout from collapsing the text again.
     */
    private inner class ExpandAction : () -> Unit {
        override fun invoke() {
            text = expandedText
            maxLines = Integer.MAX_VALUE
            isCollapsed = false
            ExApplication.appComponent().analyticsTracker.trackOptionSelected(context.getScreenName(), "show more")
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The layout is null until the text is measured, and is then treated as zero lines.
        if (isCollapsed && (layout?.lineCount ?: 0) > collapsedLineCount) {
            collapseText()
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is Bundle) {
            isCollapsed = state.getBoolean("collapsed_state")
            super.onRestoreInstanceState(state.getParcelable("super_state"))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * The parent state is nested under "super_state" so that onRestoreInstanceState can unwrap it.
     */
    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable("super_state", super.onSaveInstanceState())
        bundle.putBoolean("collapsed_state", isCollapsed)
        return bundle
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // String forms are compared, so only text that matches neither stored version counts as
        // new content.
        if (text.toString() != collapsedText && text.toString() != expandedText) {
            val textToSet = text?.shortenedText(ScreenUtils.screenWidth(context))

            super.setText(textToSet, type)
            expandedText = textToSet ?: ""
            maxLines = collapsedLineCount
            isCollapsed = true
            requestLayout()
        } else {
            super.setText(text, type)
        }
    }

    /**
     * Spans are kept only for a SpannableStringBuilder; any other input becomes a plain String.
     */
    private fun concatText(text: CharSequence, concat: CharSequence): CharSequence = when (text) {
        is SpannableStringBuilder -> SpannableStringBuilder(text).append(concat)
        else -> StringBuilder().append(text.toString()).append(concat).toString()
    }

    private fun subText(text: CharSequence, startIndex: Int, endIndex: Int): CharSequence = when (text) {
        is SpannableStringBuilder -> text.subSequence(startIndex, endIndex)
        else -> text.subSequence(startIndex, endIndex).toString()
    }

    /**
     * Only a separator run that reaches the end is removed. "Hello, world. " becomes "Hello,
     * world", while "a, b" is returned unchanged.
     */
    private fun trimTrailingSeparators(text: CharSequence): CharSequence {
        val m = trimmedLastLineCharsRegex.findAll(text).lastOrNull() ?: return text
        return if (m.range.last != text.lastIndex) {
            text
        } else {
            subText(text, 0, m.range.first)
        }
    }

    /**
     * Measures glyph bounds with the view's own paint, reusing one Rect to avoid allocations.
     */
    private fun measureTextWidth(text: CharSequence): Int {
        paint.getTextBounds(text.toString(), 0, text.length, tempTextBounds)
        return tempTextBounds.width()
    }

    companion object {
        private val trimmedLastLineCharsRegex = Regex("[,. ]+")
    }
}
