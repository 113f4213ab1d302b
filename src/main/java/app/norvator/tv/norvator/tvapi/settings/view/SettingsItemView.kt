/*
 * A settings row that inflates a fixed layout into this ConstraintLayout. It exposes setters that
 * fill or hide the icon, title, label, subtitle, summary, badge, summary icon, chevron and
 * divider. Construction reads XML attributes by index and sends them through the same public
 * setters, so later setter calls replace the XML values. Text setters delegate to setTextOrHide,
 * and image setters switch visibility on whether a drawable or URL was given.
 */
package app.norvator.tv.norvator.tvapi.settings.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.showcase.fontDrawable
import ds.glide.loadImage
import app.ui.imageoverlay.setTextOrHide
import nl.wellaria.vlaanderen.R

class SettingsItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    private val icon: AppCompatImageView
    private val title: TextView
    private val label: TextView
    private val subtitle: TextView
    private val summary: TextView
    private val summaryIcon: ImageView
    private val chevron: ImageView
    private val badgeSummary: TextView
    private val divider: View
    init {
        // Inflation must come before the lookups below; each !! throws if the layout lacks that
        // id.
        inflate(context, R.layout.item_rich_settings, this)
        icon = findViewById(R.id.icon)!!
        title = findViewById(R.id.title)!!
        label = findViewById(R.id.label)!!
        subtitle = findViewById(R.id.subtitle)!!
        summary = findViewById(R.id.summary)!!
        summaryIcon = findViewById(R.id.summary_icon)!!
        chevron = findViewById(R.id.chevron)!!
        badgeSummary = findViewById(R.id.badge_summary)!!
        divider = findViewById(R.id.divider)!!
        attrs?.run {
            // Values are read by position in the styleable array and must all be read before
            // recycle releases the array.
            val a = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemView)
            val iconText = a.getString(1)
            setIconCode(iconText)
            icon.isVisible = iconText != null
            setTitle(a.getString(7))
            setLabel(a.getString(2), null)
            setSubtitle(a.getString(5))
            setSummary(a.getString(6))
            setSummaryAsBadge(a.getString(0))
            // The chevron and divider stay visible when their attributes are absent.
            setChevronVisible(a.getBoolean(3, true))
            setDividerVisible(a.getBoolean(4, true))
            a.recycle()
        }
    }

    fun setChevronVisible(isVisible: Boolean) {
        chevron.isVisible = isVisible
    }

    fun setDividerVisible(isVisible: Boolean) {
        divider.isVisible = isVisible
    }

    fun setIconCode(iconCode: String?) {
        // A null or blank code skips fontDrawable, which leaves the icon hidden and cleared.
        val icon =
            if (iconCode.isNullOrBlank()) null else context.fontDrawable(iconCode)
        this.icon.isVisible = icon != null
        this.icon.setImageDrawable(icon)
    }

    fun setLabel(text: CharSequence?, color: Int?) {
        label.setTextOrHide(text)
        // A null colour keeps whatever tint was set earlier, so passing null never resets it.
        color?.let { bgColor ->
            label.backgroundTintList =
                ColorStateList.valueOf(bgColor)
        }
    }

    fun setSubtitle(text: CharSequence?) {
        subtitle.setTextOrHide(text)
        requestLayout()
    }

    fun setSummary(text: CharSequence?) {
        summary.setTextOrHide(text)
    }

    fun setSummaryAsBadge(text: CharSequence?) {
        badgeSummary.setTextOrHide(text)
    }

    fun setSummaryIconDrawable(drawable: Drawable?) {
        summaryIcon.isVisible = drawable != null
        summaryIcon.setImageDrawable(drawable)
    }

    fun setSummaryIconUrl(url: String?) {
        // Visibility depends only on the URL text, so the view shows before loading and stays
        // shown whether or not the load succeeds.
        summaryIcon.isVisible = !url.isNullOrBlank()
        summaryIcon.loadImage(url)
    }

    fun setChevronDrawable(drawable: Drawable?) {
        chevron.isVisible = drawable != null
        chevron.setImageDrawable(drawable)
    }

    /**
     * This inverts the flag, so setChevronHidden(true) behaves like setChevronVisible(false).
     */
    fun setChevronHidden(shouldHide: Boolean) {
        chevron.isVisible = !shouldHide
    }
    fun setTitle(text: CharSequence?) {
        // The layout is requested again because showing or hiding the title changes the row's
        // height.
        title.setTextOrHide(text)
        requestLayout()
    }

}
