package app.showcase

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Rect
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.MainThread
import androidx.annotation.UiThread

import com.google.android.material.button.MaterialButton

/**
 * Displays a queue of guide bubbles pointing at views, for first-time users of the app.
 * Each bubble with an identifier is shown only once.
 */
class CollectionBadges private constructor(val context: Activity){

    companion object {
        private val TAG = CollectionBadges::class.java.simpleName

        /**
         * Bubble identifiers are stored as boolean keys in this file.
         */
        private const val PREFS_SHOWCASE_INTERNAL = "showcase_internal"
        private const val IGNORE_MEMORY = false

        @JvmStatic
        fun create(activity: Activity): CollectionBadges {
            return CollectionBadges(activity)
        }

        /**
         * Clears every seen flag, so every identified bubble shows again on the next run.
         */
        fun clearPreferences(context: Context) {
            context.getSharedPreferences(PREFS_SHOWCASE_INTERNAL, Context.MODE_PRIVATE)
                .edit().clear().apply()
        }
    }

    private interface Target {

        fun setUpdateListener(positionUpdateHandler: Runnable?)

        fun getTargetRect(parentRect: Rect, outputRect: Rect)

        fun isVisible(): Boolean
    }

    private inner class ViewTarget(private var view: View?) : Target {

        private var drawListener: ViewTreeObserver.OnPreDrawListener? = null

        /**
         * Set listener to run handler whenever this target view position needs to
         * be updated
         *
         * @param positionUpdateHandler runnable invoked before each draw, or null
         * to remove the current listener
         */
        override fun setUpdateListener(positionUpdateHandler: Runnable?) {
            if (view != null) {
                val treeObserver = view!!.viewTreeObserver
                // A null handler unregisters the last stored listener.
                if (positionUpdateHandler == null) {
                    if (this.drawListener != null && treeObserver != null) {
                        treeObserver.removeOnPreDrawListener(this.drawListener)
                    }
                } else {
                    this.drawListener =
                            ViewTreeObserver.OnPreDrawListener { runOnPreDraw(positionUpdateHandler) }
                    treeObserver?.addOnPreDrawListener(drawListener)
                }
            }
        }

        /**
         * Runs the handler; always returns true so the drawing proceeds
         */
        private fun runOnPreDraw(runnable: Runnable): Boolean {
            // Returning true lets the draw proceed.
            runnable.run()
            return true
        }

        /**
         * Outputs the rect of the bubble target.
         */
        override fun getTargetRect(parentRect: Rect, outputRect: Rect) {
            // When the view is null, outputRect is left unchanged.
            if (view != null) {
                ViewPositioner.position(parent, view!!, outputRect)
            }
        }

        override fun isVisible(): Boolean {
            // Only VISIBLE counts; INVISIBLE and GONE targets are treated as hidden.
            return view != null && view!!.visibility == View.VISIBLE
        }
    }


    private inner class Bubble(

        private val target: Target,
        val identifier: String?,
        val header: String,
        private val text: String,
        val onClickListener: View.OnClickListener?,
        private val center: Boolean

    )  {

        private var parentWidth: Int = 0
        private var parentHeight: Int = 0
        private var viewX: Int = 0
        private var viewY: Int = 0
        private var viewWidth: Int = 0
        private var viewHeight: Int = 0
        private var dialogWidth: Int = 0
        private var dialogHeight: Int = 0
        private var viewInParentBounds = false

        private val rect: Rect = Rect()
        private val parentRect: Rect = Rect()

        private lateinit var root: LinearLayout
        private lateinit var showcaseHeader: TextView
        private lateinit var showcaseText: TextView
        lateinit var okButton: MaterialButton
        private lateinit var arrowUp: ImageView
        private lateinit var arrowDown: ImageView
        private var disableArrow: Boolean = false

        /**
         * Repositions the arrow image based on the location of the view relative to
         * the parent view
         *
         * @param arrowToShow ImageView that should be set as visible
         * @param arrowToHide ImageView that should be set as gone
         * @param center x-position of the arrow either on the top or bottom of the dialog box
         */
        private fun positionArrow(
            arrowToShow: ImageView,
            arrowToHide: ImageView, center: Float): Int {
            if (disableArrow) {
                arrowToShow.visibility = View.GONE
                arrowToHide.visibility = View.GONE
            } else {
                arrowToShow.visibility = View.VISIBLE
                arrowToHide.visibility = View.GONE
                // The center is in dialog coordinates, so the arrow tip sits over the target's
                // horizontal center.
                arrowToShow.x = center - arrowToShow.getWidth() / 2f
            }
            // Half the arrow height is added to the dialog's y offset; this is 0 before the arrow
            // has been laid out.
            return arrowToShow.getHeight() / 2
        }

        /**
         * Hide first so the pre-draw listener and layout are gone before the next bubble is
         * posted. Marking the identifier seen makes pollNextBubble drop this bubble in later runs.
         */
        private fun onOkClick(view: View) {
            hide()
            postShowBubble(this)
            if (identifier != null) {
                preferences.edit().putBoolean(identifier, true).apply()
            }
        }


        private fun repositionBubble() {
            position()
        }

        /**
         * Disables the arrows for this bubble
         */
        fun disableArrow() {
            disableArrow = true
        }

        /**
         * Hide bubble and stop updating position
         */
        fun hide() {
            Log.d(TAG, "Hiding bubble \"$header\"")
            target.setUpdateListener(null)
            showcaseView.removeView(root)
            currentBubble = null
        }

        /**
         * Checks if the bubble target is on screen.
         *
         * @return True if the target is on screen, False otherwise.
         */
        @MainThread
        fun isVisibleOnScreen(): Boolean {
            var targetVisibleOnScreen = false
            if (target.isVisible()) {
                updateTargetBounds()
                targetVisibleOnScreen = viewInParentBounds
            }
            return targetVisibleOnScreen
        }

        /**
         * Measures the dialog view
         */
        @MainThread
        fun measureDialog() {
            // Width is capped by maxDialogWidth when positive, otherwise parent width minus four
            // paddings. Example: 1080 - 4 * 16 = 1016. AT_MOST lets the content be narrower.
            val desiredWidth = if (maxDialogWidth > 0) maxDialogWidth else parentWidth - padding * 4
            root.measure(
                    View.MeasureSpec.makeMeasureSpec(desiredWidth.toInt(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(
                        (parentHeight - padding * 4).toInt(),
                        View.MeasureSpec.AT_MOST
                    )
            )
            // The measured size is written into the layout params so the laid-out dialog matches
            // the size used for clamping below; only a new size lays it out again (this runs
            // before every draw).
            dialogWidth = root.measuredWidth
            dialogHeight = root.measuredHeight
            val dialogParams = root.layoutParams
            dialogParams.width = dialogWidth
            dialogParams.height = dialogHeight

            if (root.width != dialogWidth || root.height != dialogHeight) root.layoutParams = dialogParams
        }

        /**
         * Updates the parent view position based on how the view is located relative
         * to the root view and the size and position of the bubble target
         */
        @MainThread
        fun updateTargetBounds() {
            parent.getGlobalVisibleRect(parentRect)
            parentWidth = parent.measuredWidth
            parentHeight = parent.measuredHeight

            target.getTargetRect(parentRect, rect)

            viewX = rect.left
            viewY = rect.top
            viewWidth = rect.width()
            viewHeight = rect.height()

            // Counts as on screen if any part overlaps the parent. Example: viewX = -50 and
            // viewWidth = 60 give a right edge of 10 > 0, so it is visible.
            val horizontallyVisibleOnscreen = viewX + viewWidth > 0 && viewX < parentWidth
            val verticallyVisibleOnscreen = viewY + viewHeight > 0 && viewY < parentHeight

            viewInParentBounds = horizontallyVisibleOnscreen && verticallyVisibleOnscreen
        }

        /**
         * Gather references to UI elements and set position of showcase view.
         * Adds the bubble layout to the showcase view.
         */
        fun show() {
            // Only one bubble layout is kept in the overlay at a time.
            if (showcaseView.childCount > 0) {
                showcaseView.removeAllViews()
            }
            // Inflating with showcaseView as root attaches the layout and returns showcaseView,
            // hence the lookup of the wrapper.
            root =
                    View.inflate(
                        context,
                        TripleResourceIdsAlt.secondResourceId,
                        showcaseView
                    ).findViewById(IdRes.dialogWrapper)!!
            showcaseHeader = root.findViewById(IdRes.showcaseHeader)!!
            showcaseText = root.findViewById(IdRes.showcaseText)!!
            okButton = root.findViewById(IdRes.okButton)!!
            arrowUp = root.findViewById(IdRes.arrowUp)!!
            arrowDown = root.findViewById(IdRes.arrowDown)!!

            showcaseHeader.text = header
            showcaseText.text = text
            okButton.setOnClickListener { view -> onOkClick(view) }
            // Repositions before every draw of the target's tree, so the bubble follows scrolling;
            // once the target leaves the screen, position() hides it and moves on.
            target.setUpdateListener(Runnable { this.repositionBubble() })
            position()
        }

        /**
         * Positions the bubble based on its target's position and parent view size
         */
        @MainThread
        fun position() {
            // An off-screen target ends this bubble and posts a retry for the next visible one.
            val result = isVisibleOnScreen()
            if (!result) {
                hide()
                postShowBubble(null)
                return
            }

            measureDialog()


            // Align bubble to left, right, or center depending on target position
            // assume that x-position is aligned with the target's left edge and modify if necessary
            var newDialogX = viewX.toFloat()
            val viewCenterX = viewX + viewWidth / 2
            val parentCenterX = parentWidth / 2
            if (viewCenterX >= parentCenterX) {
                newDialogX = if (viewCenterX <= parentCenterX) {
                    viewCenterX - dialogWidth / 2.0f
                } else {
                    (viewX + viewWidth - dialogWidth).toFloat()
                }
            }
            // Keeps the dialog inside the padding. Example: parentWidth 1080, dialogWidth 600,
            // padding 16, x 600 gives 1200 > 1064, so x becomes 464.
            if (newDialogX < padding) {
                newDialogX = padding.toFloat()
            } else if (newDialogX + dialogWidth > parentWidth - padding) {
                newDialogX = parentWidth - dialogWidth - padding.toFloat()
            }
            // Shifts by the parent's global visible offset taken in updateTargetBounds.
            newDialogX -= parentRect.left.toFloat()

            val dialogArrowHeightOffset: Int

            // Position dialog on top or bottom of target depending on position
            // of target relative to the parent and find y-position of dialog
            var newDialogY: Float
            // A target whose vertical center is in the upper half gets the bubble below it with
            // the up arrow; otherwise it goes above with the down arrow.
            if (parentHeight / 2 >= viewY + viewHeight / 2) {
                dialogArrowHeightOffset = positionArrow(arrowUp, arrowDown, viewCenterX - newDialogX)
                // With center set, the bubble is anchored at the target's mid-height instead of
                // its bottom edge.
                newDialogY = (viewY +
                        (if (center) viewHeight / 2 else viewHeight) + dialogArrowHeightOffset).toFloat()

            } else {
                dialogArrowHeightOffset = positionArrow(arrowDown, arrowUp, viewCenterX - newDialogX)
                newDialogY = (viewY +
                        (if (center) viewHeight / 2 else 0) - dialogHeight - dialogArrowHeightOffset).toFloat()
            }
            // Vertical clamp inside the padding, the same as the horizontal one.
            if (newDialogY < padding) {
                newDialogY = padding.toFloat()
            } else if (newDialogY + dialogHeight > parentHeight - padding) {
                newDialogY = parentHeight - dialogHeight - padding.toFloat()
            }
            newDialogY -= parentRect.top.toFloat()

            root.x = newDialogX
            root.y = newDialogY
        }
    }

    private val parent: ViewGroup
    private val showcaseView: ViewGroup
    private val preferences: SharedPreferences
    private val padding: Float
    private val maxDialogWidth: Float

    private val bubbles: ArrayList<Bubble> = ArrayList()

    // Handler on the main looper used to post bubble queueing
    private var handler: Handler? = null

    private var layoutObserver: ViewTreeObserver.OnPreDrawListener? = null
    private var isShowcaseOpened = false

    private var currentBubble: Bubble? = null

    init {
        //default is the root view
        parent = context.findViewById<ViewGroup>(android.R.id.content)!!

        padding = context.resources.getDimension(TripleResourceIds.secondResourceId)
        maxDialogWidth = context.resources.getDimension(TripleResourceIds.firstResourceId)

        // Inflated without a parent; it is attached to the parent only while a bubble shows and
        // removed on reset.
        showcaseView = LayoutInflater.from(context).inflate(TripleResourceIdsAlt.thirdResourceId, null) as RelativeLayout
        preferences = context.getSharedPreferences(PREFS_SHOWCASE_INTERNAL, Context.MODE_PRIVATE)
    }

    @Suppress("unused")
    fun isOpened(): Boolean {
        return isShowcaseOpened
    }

    /**
     * Add a Bubble to the queue.
     *
     * @param v Target view. The bubble will be positioned relative to this view.
     * @param identifier Saved in shared preference to indicate this bubble was seen.
     * @param header Bubble header text. Required
     * @param text Bubble content text. Required
     * @return This instance with bubble queued
     */
    fun addBubbleNoArrow(
        v: View,
        identifier: String?,
        header: String,
        text: String
    ): CollectionBadges {
        val bubble = Bubble(
            ViewTarget(v), identifier, header, text,
            null, true
        )
        // No-arrow bubbles are always anchored at the target's mid-height.
        bubble.disableArrow()
        bubbles.add(bubble)
        return this
    }

    fun addBubble(
        v: View,
        identifier: String?,
        header: String,
        text: String,
        center: Boolean = false
    ): CollectionBadges {
        bubbles.add(Bubble(ViewTarget(v), identifier, header, text, null, center))
        return this
    }

    /**
     * Adds this bubble to the showcase view and starts positioning it.
     * If there are no more bubbles in the queue, the showcase is dismissed.
     */
    @UiThread
    private fun showBubble(callingBubble: Bubble?) {
        // When the bubble just dismissed carries a click listener, the listener receives its OK
        // button and the whole showcase is reset instead of advancing.
        if (callingBubble?.onClickListener != null) {
            callingBubble.onClickListener.onClick(callingBubble.okButton)
            reset()
        } else if (bubbles.size > 0) {
            currentBubble = pollNextBubble()
            if (currentBubble != null) {
                // While a bubble is showing, the parent-wide retry observer is removed so it
                // doesn't call showBubble on every frame.
                toggleLayoutObserver(false)
                if (showcaseView.parent == null) {
                    parent.addView(showcaseView)
                }
                currentBubble?.show()
                Log.d(TAG, "Showcase: Showing \"${currentBubble?.header}\".")
            } else {
                // Nothing showable yet, so detach the overlay and retry on every pre-draw of the
                // parent until a queued target scrolls or lays out into view.
                if (showcaseView.parent != null) {
                    parent.removeView(showcaseView)
                }
                toggleLayoutObserver(true)
            }
        } else {
            Log.d(TAG, "Showcase: No bubbles. Resetting.")
            reset()
        }
    }

    /**
     * Posts on the main thread handler.
     */
    private fun postShowBubble(callingBubble: Bubble?) {
        // After reset() the handler is null, so posts made from then on are dropped and no further
        // bubble appears.
        handler?.post { showBubble(callingBubble) }
    }

    /**
     * Creates a pre-draw listener that attempts to restart the bubble display
     * when the known bubble view layout changes.
     */
    private fun toggleLayoutObserver(enable: Boolean) {
        if (enable && layoutObserver == null) {
            layoutObserver = ViewTreeObserver.OnPreDrawListener { onLayoutPreDraw() }
            parent.viewTreeObserver.addOnPreDrawListener(layoutObserver)
            Log.d(TAG, "Showcase: There are valid bubbles, but we can't show them yet.")
        } else if (!enable && layoutObserver != null) {
            parent.viewTreeObserver.removeOnPreDrawListener(layoutObserver)
            layoutObserver = null
        }
    }

    /**
     * Layout drawing observer listener block.
     * Retries showing the next bubble via showBubble().
     *
     * @return Always true for a pre-draw observer to always render the layout.
     */
    private fun onLayoutPreDraw(): Boolean {
        showBubble(null)
        return true
    }

    /**
     * Pops the next bubble from the queue
     */
    private fun pollNextBubble(): Bubble? {
        // Walks the queue in insertion order. Seen bubbles are dropped for good, while unseen
        // bubbles whose target is off screen stay queued for a later retry. Returns null when no
        // unseen bubble is on screen yet.
        val iterator = bubbles.iterator()
        while (iterator.hasNext()) {
            val bubble = iterator.next()
            if (isUnseen(bubble.identifier)) {
                if (bubble.isVisibleOnScreen()) {
                    iterator.remove()
                    return bubble
                }
            } else {
                iterator.remove()
            }
        }
        return null
    }


    private fun isUnseen(identifier: String?): Boolean {
        // Null identifiers are never persisted, so such bubbles count as unseen on every run;
        // setting IGNORE_MEMORY to true makes every bubble count as unseen.
        return IGNORE_MEMORY || identifier == null || !preferences.getBoolean(identifier, false)
    }

    /**
     * Removes all bubbles and hides the showcase, if needed ("soft reset").
     *
     * @return True if the bubble was shown and hidden, False otherwise.
     */
    fun reset(): Boolean {
        // A non-null handler marks a run started by start() and not yet reset; a second reset() is
        // a no-op returning false.
        if (handler != null) {
            toggleLayoutObserver(false)

            bubbles.clear()
            handler = null
            isShowcaseOpened = false

            // Returns true only when the overlay was attached to the parent.
            if (showcaseView.parent != null) {
                currentBubble?.hide()
                parent.removeView(showcaseView)
                return true
            }
        }
        return false
    }

    fun start() {
        // Starting twice resets first, which clears the handler so a fresh one is created and the
        // first bubble posted below.
        if (isShowcaseOpened) {
            Log.d(TAG, "Showcase has to be reset before using it again.")
            reset()
        }
        isShowcaseOpened = true
        if (handler == null) {
            handler = Handler(context.mainLooper)
            postShowBubble(null)
        }
    }
}
