/*
 * Extension functions on Android views, text inputs, tabs and pagers that adjust layout
 * parameters, padding, text styles and visibility, or defer work until layout is known. The sizing
 * helpers either act at once when the view is already laid out or register a listener that removes
 * itself after its first callback. The form helpers work together: configureFormEndIcon sets the
 * end icon and may call keepPrefixText, and bindPlaceholderText uses getOrCreateAffixView to place
 * a placeholder inside the TextInputLayout. awaitFirstChild suspends until a child is added, and
 * getPageViewHolder calls it twice to reach a ViewPager2 page holder.
 */
package app.ui.imageoverlay

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.FloatRange
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.addTextChangedListener
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.login.support.getAutofillHint
import app.login.support.getInputType
import app.showcase.FontDrawable
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.AssetOverlay
import app.norvator.tv.norvator.model.tvapi.AssetOverlayHorizontalPosition
import app.norvator.tv.norvator.model.tvapi.AssetOverlayVerticalPosition
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.now
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.tvapi_login.response.FormInput
import app.norvator.tv.norvator.model.tvapi_login.response.FormType
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.max
import kotlin.math.roundToInt
import resourceids.DimenIds
import resourceids.StringIds
import resourceids.StyleIds
import nl.wellaria.vlaanderen.R

/**
 * Changes clickability only on the direct children of a ViewGroup, not on deeper descendants or on
 * this view itself. A receiver that is not a ViewGroup is left unchanged.
 */
fun View.setDescendantsClickable(enabled: Boolean) {
    when (this) {
        is ViewGroup -> children.forEach { it.isClickable = enabled }
    }
}

fun View.applyRowPosterStyle(
    poster: ShapeableImageView,
    enableRowList: Boolean,
    positionInList: Pair<Int, Int>,
) {
    // With the row list disabled nothing is touched, so the view keeps its padding, drawables and
    // poster shape.
    if (!enableRowList) return

    setPadding(0, 0, 0, 0)
    // setMargins requires MarginLayoutParams on the poster and throws ClassCastException
    // otherwise.
    poster.setMargins(0, 0, 0, 0)

    // positionInList is (index, count). For example, (0, 1) picks the single style, (0, 5) the
    // first, (4, 5) the last and (2, 5) the middle.
    val (current, total) = positionInList
    val radius = resources.getDimension(DimenIds.sizeMedium)
    // Branch order matters. A lone item satisfies both current == 0 and current == total - 1, so
    // the single case must be checked before the first-item case.
    when {
        current == 0 && total == 1 -> {
            background = AppCompatResources.getDrawable(context, R.drawable.rowSingleBackground)
            foreground = AppCompatResources.getDrawable(context, R.drawable.rowSingleForeground)
            // A single item rounds both left poster corners with the sizeMedium radius. The right
            // corners stay square.
            poster.shapeAppearanceModel = ShapeAppearanceModel.builder()
                .setTopLeftCorner(CornerFamily.ROUNDED, radius)
                .setBottomLeftCorner(CornerFamily.ROUNDED, radius)
                .build()
        }

        current == 0 -> {
            background = AppCompatResources.getDrawable(context, R.drawable.rowFirstBackground)
            foreground = AppCompatResources.getDrawable(context, R.drawable.rowFirstForeground)
            poster.shapeAppearanceModel = ShapeAppearanceModel.builder()
                .setTopLeftCorner(CornerFamily.ROUNDED, radius)
                .build()
        }

        current == total - 1 -> {
            background = AppCompatResources.getDrawable(context, R.drawable.rowLastBackground)
            foreground = AppCompatResources.getDrawable(context, R.drawable.rowLastForeground)
            poster.shapeAppearanceModel = ShapeAppearanceModel.builder()
                .setBottomLeftCorner(CornerFamily.ROUNDED, radius)
                .build()
        }

        else -> {
            background = AppCompatResources.getDrawable(context, R.drawable.rowMiddleBackground)
            foreground = AppCompatResources.getDrawable(context, R.drawable.rowMiddleForeground)
            // An empty builder gives all-square corners, replacing any rounded model set on this
            // poster earlier.
            poster.shapeAppearanceModel = ShapeAppearanceModel.builder().build()
        }
    }
}

fun TextInputLayout.keepPrefixText(prefix: CharSequence) {
    // Does nothing when the layout has no EditText.
    editText?.let { input ->
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // When the text no longer starts with prefix, the whole content is replaced by the
                // prefix alone and the cursor moves to the end. For example, with prefix "ab ",
                // deleting the space resets the field to "ab ".
                if (s.toString().startsWith(prefix).not()) {
                    // setText fires afterTextChanged again. That nested call sees text starting
                    // with the prefix and returns, so the listener does not loop.
                    input.setText(prefix)
                    Selection.setSelection(input.text, input.text.length)
                }
            }
        })
    }
}

fun TextInputLayout.bindPlaceholderText(text: CharSequence?, editText: EditText) {
    // The placeholder view gets extra end padding of sizeXLarge pixels.
    val endPadding = resources.getDimensionPixelSize(DimenIds.sizeXLarge)
    getOrCreateAffixView(
        R.id.hideableHint,
        R.id.placeholderText,
        false
    ).also {
        it.text = text
        it.setPadding(it.paddingLeft, it.paddingTop, endPadding, it.paddingBottom)
        // A View holds only one focus listener, so this replaces any focus listener already set on
        // editText. Together with the text watcher, the placeholder shows only while the field is
        // unfocused and blank.
        editText.setOnFocusChangeListener { _, hasFocus ->
            val isEmpty = editText.text.isNullOrBlank()
            it.isVisible = hasFocus.not() && isEmpty
        }
        // Text watchers accumulate, so calling this again adds another watcher.
        editText.addTextChangedListener(
            afterTextChanged = { editable ->
                it.isVisible = editText.hasFocus().not() && editable.isNullOrBlank()
            }
        )
    }
}

// Returns the view with [nonHideableId], creating it next to the view with [hideableId] when missing
private fun TextInputLayout.getOrCreateAffixView(
    hideableId: Int,
    nonHideableId: Int,
    isPrefix: Boolean
): TextView {
    // isPrefix only selects the text appearance. The only shown caller passes false.
    val appearance = if (isPrefix) R.style.prefixTextAppearance else R.style.suffixTextAppearance
    // Looking up an existing view by id lets repeated calls reuse it instead of adding duplicates.
    var view = findViewById<TextView>(nonHideableId)
    if (view == null) {
        // The hideable view serves only to find a parent. If it or its parent is missing, the new
        // TextView is returned without being attached.
        val hideableView = findViewById<TextView>(hideableId)
        view = TextView(context)
        view.id = nonHideableId
        view.applyTextStyle(appearance)
        view.gravity = Gravity.CENTER
        view.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        (hideableView?.parent as? ViewGroup)?.addView(view, 0)
    }
    return view
}

fun TextInputLayout.getHelperTextView(): TextView? {
    // Returns null when no view with the helperText id exists in the layout.
    return findViewById(R.id.helperText)
}

fun View.setOnApplyWindowInsetsListenerCompat(listener: OnApplyWindowInsetsListener) {
    ViewCompat.setOnApplyWindowInsetsListener(this, listener)
}

/**
 * Applies the overlay size once [parentView] is laid out and before it is next drawn;
 * [onSizeCompleted] is invoked only once.
 **/
fun View.sizeOverlayToParent(
    overlay: AssetOverlay,
    parentView: View = this,
    width: Int,
    height: Int,
    ignoreSizeFromApi: Boolean = false,
    onSizeCompleted: (() -> Unit)? = null
) {
    // The cast throws if the view has no layout params, so params must already be set.
    val overlayLayoutParams = layoutParams as ViewGroup.LayoutParams
    // applySizeProxy can run up to twice: at once or on layout, then on pre-draw. This flag lets
    // onSizeCompleted fire only on the first run.
    var isFirstCall = true

    val applySizeProxy = {
        layoutParams = overlayLayoutParams.apply {
            // Rules are checked in order. ignoreSizeFromApi gives 65% by 45% of the parent, so a
            // 1000x600 parent yields 650x270. An overlay centered both ways gets half the parent
            // (500x300). Otherwise the given width and height are used.
            if (ignoreSizeFromApi) {
                this.width = (parentView.width * 0.65).roundToInt()
                this.height = (parentView.height * 0.45).roundToInt()
            } else if (overlay.verticalPosition == AssetOverlayVerticalPosition.MIDDLE &&
                overlay.horizontalPosition == AssetOverlayHorizontalPosition.MIDDLE
            ) {
                this.width = parentView.width / 2
                this.height = parentView.height / 2
            } else {
                this.width = width
                this.height = height
            }
        }
        if (isFirstCall) {
            isFirstCall = false
            onSizeCompleted?.invoke()
        }
    }

    // Reapplies the size with the parent's dimensions just before the next draw. The listener
    // removes itself after one run.
    OneShotPreDrawListener.add(
        parentView
    ) {
        applySizeProxy()
    }

    // A parent without a valid layout may still report a width and height of 0, so sizing waits
    // for its next layout change. Otherwise sizing is applied immediately.
    if (!ViewCompat.isLaidOut(parentView) || parentView.isLayoutRequested) {
        parentView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // The listener is removed before sizing, so later resizes of the parent are not
                // followed.
                parentView.removeOnLayoutChangeListener(this)
                applySizeProxy()
            }
        })
    } else {
        applySizeProxy()
    }
    // Assigning the params back requests a layout even while sizing is still deferred to a
    // listener.
    layoutParams = overlayLayoutParams
}

fun View.setAllSidesPadding(allSidesPadding: Int) {
    setPadding(allSidesPadding, allSidesPadding, allSidesPadding, allSidesPadding)
}

fun View.setHeightPercentOfScreen(@FloatRange(from = 0.0, to = 1.0) percent: Float) {
    // Returns without change when the context is not an Activity or it has no window.
    val root = (context as? Activity).run { (this?.window?.decorView) ?: return }
    // A decor view with zero height has not been measured yet, so nothing is set. For example, a
    // 2000 px window with percent 0.4 gives a height of 800 px, truncated toward zero.
    if (root.height == 0) return
    layoutParams.apply { this@setHeightPercentOfScreen.layoutParams = apply { height = (root.height * percent).toInt() } }
}

fun TabLayout.Tab.setTabTextAppearance(textAppearance: Int) {
    (view.children.firstOrNull { it is MaterialTextView } as MaterialTextView?)?.also {
        // The appearance is applied in a posted runnable, so it takes effect after the current
        // main-thread message rather than immediately. Without a MaterialTextView child nothing
        // happens.
        it.post {
            it.applyTextStyle(textAppearance)
        }
    }
}

fun TextView.applyTextStyle(styleRes: Int) {
    // TextView.setTextAppearance(int) requires API 23 or later.
    setTextAppearance(styleRes)
}

fun TextView.setTextOrHide(string: CharSequence?) {
    // The text is always assigned. Null, empty or whitespace-only text also hides the view as
    // GONE.
    text = string
    isVisible = !string.isNullOrBlank()
}

fun MaterialButton.setButtonTextOrHide(string: CharSequence?) {
    text = string
    isVisible = !string.isNullOrBlank()
}

fun View.setTransitionNameCompat(value: String?) {
    ViewCompat.setTransitionName(this, value)
}

fun EditText.configureFormField(form: FormInput, text: CharSequence?) {
    setText(text)
    inputType = getInputType(form)
    // Non-password types get a null transformation, which removes masking left on a reused field.
    transformationMethod = when (form.type) {
        FormType.Password -> PasswordTransformationMethod()
        else -> null
    }

    // Autofill hints exist only from API 26 (O).
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // A null hint yields an empty array.
        setAutofillHints(*listOfNotNull(getAutofillHint(form)).toTypedArray())

        // Importance is raised only when the framework kept a hint; with an empty array it reports
        // null.
        if (autofillHints != null) {
            setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES)
        }
    }
}

fun TextInputLayout.configureFormEndIcon(form: FormInput) {
    // The helper text view's grandparent gets sizeLarge top padding and zero on the other sides.
    // This step is skipped when the helper view is missing.
    getHelperTextView()?.parent?.parent.also {
        if (it is View) {
            it.setPadding(0, resources.getDimensionPixelSize(DimenIds.sizeLarge), 0, 0)
        }
    }

    when (form.type) {
        // Password fields get the toggle mode with a font-based drawable built from two glyph
        // codes and tinted by the StyleIds.styleResId color state list. Every other type gets a
        // clear-text button.
        FormType.Password -> {
            endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
            endIconDrawable = FontDrawable.FontDrawableBuilder(context, "e97b", "e99c").apply {
                this.colorStateList(
                    ContextCompat.getColorStateList(context, StyleIds.styleResId),
                )
            }.build()
        }

        else -> endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
    }
    // A space is appended, so prefix "ab" is enforced as "ab ".
    form.prefix?.let { keepPrefixText(it + " ") }
}

suspend fun ViewGroup.awaitFirstChild() {
    // Returns at once if any child exists. Otherwise it suspends until the next child is added,
    // with no timeout.
    if (childCount > 0) return

    return suspendCoroutine {
        // Takes the group's single hierarchy-listener slot and clears it on the first addition, so
        // resume runs only once. Resuming a continuation twice would throw.
        setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {
                setOnHierarchyChangeListener(null)
                it.resume(Unit)
            }

            override fun onChildViewRemoved(parent: View?, child: View?) = Unit
        })
    }
}

fun ProgressBar.setStopProgress(
    stopMarker: ShortStopMarker?,
    shortAsset: ShortAsset?,
    isLiveStream: Boolean = false
) {
    // The live branch uses the raw difference of the asset's time values, with progress at the
    // current time and no division by 1000.
    if (isLiveStream && shortAsset is PastAsset) {
        max = (shortAsset.endTime - shortAsset.startTime).toInt()
        progress = (now - shortAsset.startTime).toInt()
    } else {
        // Duration falls back from the marker to the asset, then to 0. For example, 125400 ms
        // gives max 125, and a position of 61900 ms gives progress 61.
        val duration = stopMarker?.nonZeroDuration ?: shortAsset?.durationMillis ?: 0L
        max = (duration / 1000).toInt()
        // A finished marker fills the bar completely.
        progress = if (stopMarker?.finished == true) max else (stopMarker?.position?.toInt() ?: 0) / 1000
    }
}

fun TextInputLayout.setErrorText(errorText: String?) {
    // Returns early when the same error is already shown, so the error state and padding are not
    // set again.
    if (error == errorText) return

    // A null text disables the error area. Afterwards, the error view's grandparent has its left
    // and right padding cleared while keeping its vertical padding.
    isErrorEnabled = errorText != null
    error = errorText
    (findViewById<TextView>(R.id.errorText)?.parent?.parent as View?)?.also {
        it.setPadding(0, it.paddingTop, 0, it.paddingBottom)
    }
}

fun View.setLayoutHeight(height: Int) {
    // Assumes layoutParams is non-null. Writing the params back triggers a relayout.
    val params = layoutParams
    params.height = height
    layoutParams = params
}

fun View.setMargins(
    left: Int? = null,
    top: Int? = null,
    right: Int? = null,
    bottom: Int? = null
) {
    // Requires MarginLayoutParams and throws ClassCastException otherwise. A null argument leaves
    // that margin unchanged.
    val params = (layoutParams as ViewGroup.MarginLayoutParams)
    left?.let { params.leftMargin = left }
    top?.let { params.topMargin = top }
    right?.let { params.rightMargin = right }
    bottom?.let { params.bottomMargin = bottom }
    layoutParams = params
}

fun View.setLayoutSize(
    width: Int? = null,
    height: Int? = null
) {
    // A null width or height leaves that dimension unchanged.
    val params = layoutParams as ViewGroup.LayoutParams
    width?.let { params.width = width }
    height?.let { params.height = height }
    layoutParams = params
}

fun TextView.setEndDrawable(drawable: Drawable) {
    // Compound drawables are ordered left, top, right, bottom. Only the right slot is replaced,
    // using the drawable's intrinsic bounds.
    setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], drawable, compoundDrawables[3])
}

fun View.matchWidthWrapHeight(): View {
    // Replaces the params with plain ViewGroup.LayoutParams, dropping any margins or gravity held
    // before. The view is returned for chaining.
    this@matchWidthWrapHeight.layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )

    return this@matchWidthWrapHeight
}

fun View.matchParent(): View {
    // Like matchWidthWrapHeight, any earlier margins are dropped.
    this@matchParent.layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )

    return this@matchParent
}

fun View.runOnGlobalLayout(block: () -> Unit) {
    // Runs block once, on the next global layout pass, even if the view is already laid out.
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            block()
        }
    })
}

fun LinearLayout.addViewAndShow(view: View) {
    addView(view)
    // Shows the container on every add. The remove counterpart hides it as GONE only when the last
    // child leaves.
    isVisible = true
}

fun LinearLayout.removeViewAndHideIfEmpty(view: View) {
    removeView(view)
    if (childCount == 0) {
        isGone = true
    }
}

/**
 * Does nothing for a null receiver or a parent that is not a ViewGroup.
 */
fun View?.removeFromParent() {
    (this?.parent as? ViewGroup)?.removeView(this)
}

fun View?.addViewAt(parent: ViewGroup?, id: Int) {
    if (this == null) return
    if (parent == null) return

    // id is passed as the insertion index, where -1 appends and values above childCount throw.
    parent.addView(this, id)
}

inline fun <T : EditText> T.addTextChangedCallback(crossinline block: (text: String) -> Unit) {
    addTextChangedListener(
        afterTextChanged = {
            if (it != null) {
                block(it.toString())
            }
        }
    )
}

fun ImageView.centerImageHorizontally(containerWidth: Int) {

    // Pads all four sides by half the difference between this view's width and containerWidth. For
    // example, a width of 400 and containerWidth of 300 give 50 px per side, with integer
    // division.
    val applySizeProxy = {
        setAllSidesPadding((width - containerWidth) / 2)
    }

    // Before the first layout the width is not known, so padding waits for one layout change.
    if (!ViewCompat.isLaidOut(this) || isLayoutRequested) {
        this@centerImageHorizontally.addOnLayoutChangeListener(object :
            View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                this@centerImageHorizontally.removeOnLayoutChangeListener(this)
                applySizeProxy()
            }
        })
    } else {
        applySizeProxy()
    }
}

fun View.setRecommendedSize(
    adapterType: AdapterType,
    recommendedWidth: Int,
    recommendedHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT
) {
    // GRID fills the parent width, while LINEAR and HORIZONTAL use recommendedWidth. All three
    // take recommendedHeight. Other types leave the values unchanged, though the params are still
    // reassigned.
    layoutParams = (layoutParams as ViewGroup.LayoutParams).apply {
        when (adapterType) {
            AdapterType.GRID -> {
                height = recommendedHeight
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            AdapterType.LINEAR -> {
                height = recommendedHeight
                width = recommendedWidth
            }
            AdapterType.HORIZONTAL -> {
                height = recommendedHeight
                width = recommendedWidth
            }
            else -> Unit
        }
    }
}

fun View.getIndexInParent(): Int {
    // Returns -1 without a ViewGroup parent, matching indexOfChild's not-found result.
    val parent = this.parent as? ViewGroup ?: return -1
    return parent.indexOfChild(this)
}

fun TabLayout.bindTabTextStyle() {
    // These StringIds values are passed as text appearance resources.
    val selectedStyle = StringIds.stringNegative
    val normalStyle = StringIds.stringPositive

    // The current tab is styled at once. After that, each selection change restyles both the old
    // and the new tab, and reselection does nothing.
    getTabAt(selectedTabPosition)?.setTabTextAppearance(selectedStyle)
    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {}
        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab?.setTabTextAppearance(normalStyle)
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.setTabTextAppearance(selectedStyle)
        }
    })
}

fun TabLayout.autoFitTabModeOnLayout() {
    // Runs on every layout of the TabLayout and sums the widths of the views inside its first
    // child.
    addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        var tabContentWidth = 0
        var biggestTextWidth = 0
        for (i in 0 until tabCount) {
            val widthAtIndex = (getChildAt(0) as ViewGroup).getChildAt(i)?.width ?: 0
            tabContentWidth += widthAtIndex
            biggestTextWidth = max(biggestTextWidth, widthAtIndex)
        }

        // For example, 3 tabs of 100, 120 and 90 px in 600 px total 310, which is less than 600,
        // and 600 / 3 = 200 is at least 120, so the mode becomes scrollable. This code only ever
        // sets scrollable mode, never fixed.
        if (tabCount > 0 && tabContentWidth < measuredWidth && measuredWidth / tabCount >= biggestTextWidth) {
            tabMode = TabLayout.MODE_SCROLLABLE
        }
    }
}

// Waits for the pager's RecyclerView and its children, then returns the holder at [position]
suspend inline fun <reified T : RecyclerView.ViewHolder> ViewPager2.getPageViewHolder(position: Int): T? {
    // Suspends until the pager has a child, then until that RecyclerView has a child.
    awaitFirstChild()
    return (getChildAt(0) as? RecyclerView)?.let {
        it.awaitFirstChild()
        // position is used as an index among the RecyclerView's attached children. A holder of
        // another type gives null.
        it.getChildAt(position)?.let { child -> it.getChildViewHolder(child) } as? T
    }
}

fun View.getTransitionNameCompat(): String? {
    return ViewCompat.getTransitionName(this)
}

fun ViewGroup.inflateLayout(layoutRes: Int, attachToRoot: Boolean = false): View {
    // With attachToRoot false, the group only supplies layout params and the inflated root is
    // returned.
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
}

fun TextView.enableLinkMovement() {
    movementMethod = LinkMovementMethod()
}

fun Context.getBrandColorResId(): Int? {
    // getIdentifier returns 0 when no color named brandColor exists for this package, which is
    // mapped to null here.
    val resId = resources.getIdentifier("brandColor", "color", packageName)
    return if (resId == 0) {
        null
    } else {
        resId
    }
}
