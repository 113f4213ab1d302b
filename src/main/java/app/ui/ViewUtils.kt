/*
 * UI helpers: a bottom-sheet callback that forwards to a CastView parent, float comparison within
 * a tolerance, clickable query text, track-selection events, a per-view coroutine scope ended on
 * detach, a ticker flow and null-or-empty checks.
 */
package app.ui

import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import app.norvator.tv.norvator.cast.CastView
import app.norvator.tv.norvator.model.cast.TrackEventData
import app.norvator.tv.norvator.model.cast.TrackSelectionEvent
import app.norvator.tv.norvator.model.vod.VodQuery
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import kotlin.math.abs
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import app.ui.membericon.VodQuerySpan

/**
 * 0.5f and 0.5005f differ by about 0.0005, so isNearlyEqual treats them as equal, while 0.5f and
 * 0.502f are not equal.
 */
private const val TOLERANCE = 0.001

/**
 * Slides are ignored, and a state change reaches onState only when the sheet's parent is a
 * CastView.
 */
fun createBottomSheetCallback(onState: (CastView, Int) -> Unit): BottomSheetCallback =
    object : BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            (bottomSheet.parent as? CastView)?.let { onState(it, newState) }
        }
    }

fun Float.isNearlyEqual(valueToCompere: Float) = abs(this - valueToCompere) < TOLERANCE

@Suppress("NOTHING_TO_INLINE")
inline fun withFlagMask(flag: Int): Int {
    return flag or Intent.FLAG_ACTIVITY_CLEAR_TOP
}

/**
 * Builds the prefix followed by each query, each carrying a VodQuerySpan made from label, query
 * and assetId; LinkMovementMethod lets taps reach clickable spans, and the view is made visible.
 */
fun TextView.setClickableQueries(prefix: String, label: String, queries: List<String>, assetId: String, onDemandComponentID: String) {
    val stringBuilder = SpannableStringBuilder(prefix)
    queries.forEach {
        val span = VodQuerySpan(VodQuery(label, it, assetId), onDemandComponentID)
        stringBuilder.appendSpan(it, span, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }
    visibility = View.VISIBLE
    text = stringBuilder
    movementMethod = LinkMovementMethod()
}

fun LongArray.toTrackSelectionEvent(): TrackSelectionEvent {
    val eventData = TrackEventData(toList())
    return TrackSelectionEvent("TRACKS_CHANGED", eventData)
}

/**
 * Weak keys let a collected view drop its entry, and each view keeps one scope until it is
 * detached.
 */
private val viewScopes = WeakHashMap<View, CoroutineScope>()

/**
 * A main-thread scope of the view, cancelled when the view is detached from its window. What it
 * launches runs after the caller's code (NavAssetsView sets up what its collector reads after
 * launching it).
 */
val View.viewScope: CoroutineScope
    get() = viewScopes.getOrPut(this) {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = Unit
            // Once the entry is removed, a later viewScope access, such as after reattaching,
            // creates a fresh scope instead of returning the cancelled one.
            override fun onViewDetachedFromWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                viewScopes.remove(v)
                scope.cancel()
            }
        })
        scope
    }

/**
 * JvmName avoids a JVM clash with the top-level viewScope(view), which would otherwise compile to
 * the same static signature.
 */
@JvmName("viewScopeOf")
fun View.viewScope(): CoroutineScope = viewScope

fun viewScope(view: View): CoroutineScope = view.viewScope

/** Counts 0, 1, 2, ... : the first value at once, then one each period. */
fun tickerLong(period: Long, unit: TimeUnit): Flow<Long> =
    flow {
        var count = 0L
        while (true) {
            emit(count++)
            // toMillis truncates, so a period under one millisecond gives delay(0) and no pause
            // between values.
            delay(unit.toMillis(period))
        }
    }

fun Collection<*>?.isNotNullOrEmpty(): Boolean = this != null && isNotEmpty()

fun Map<*, *>?.isNotNullOrEmpty(): Boolean = this != null && isNotEmpty()

@JvmName("isNotNullOrEmptyOf")
fun isNotNullOrEmpty(collection: Collection<*>?): Boolean = collection.isNotNullOrEmpty()
