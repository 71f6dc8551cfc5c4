// Stand-in for the SwipeRevealLayout library, covering only what this app calls. The first child
// is the back view and the second the front view. A horizontal drag slides the front view aside,
// by at most the back view's width: to the left when the back view sits at the right edge,
// otherwise to the right. Released past half way it opens, otherwise it closes.
package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * The library reads its drag edge and mode from attrs; this stub ignores them, takes the side from
 * where the back view sits and handles horizontal drags only.
 */
open class SwipeRevealLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface SwipeListener {
        fun onClosed(view: SwipeRevealLayout?)
        fun onOpened(view: SwipeRevealLayout?)
        fun onSlide(view: SwipeRevealLayout?, slideOffset: Float)
    }

    private var swipeListener: SwipeListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var startTranslation = 0f
    private var dragging = false

    private val backView: View get() = getChildAt(0)
    private val frontView: View get() = getChildAt(1)

    // The front view's translationX when fully open.
    private val openTranslation: Float
        get() = if (backView.left > 0) -backView.width.toFloat() else backView.width.toFloat()

    fun setSwipeListener(listener: SwipeListener?) {
        swipeListener = listener
    }

    fun close(animate: Boolean) {
        moveTo(0f, animate)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        track(ev)
        return dragging
    }

    // Reached when the drag was taken over from a child, or when no child took the first touch.
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        track(ev)
        if (dragging && ev.actionMasked == MotionEvent.ACTION_MOVE) {
            val open = openTranslation
            val moved = startTranslation + ev.x - downX
            frontView.translationX = if (open < 0) moved.coerceIn(open, 0f) else moved.coerceIn(0f, open)
            reportSlide()
        }
        return true
    }

    private fun track(ev: MotionEvent) {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                startTranslation = frontView.translationX
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (!dragging && backView.width > 0) {
                val dx = abs(ev.x - downX)
                if (dx > touchSlop && dx > abs(ev.y - downY)) {
                    dragging = true
                    frontView.animate().cancel()
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                val open = openTranslation
                moveTo(if (abs(frontView.translationX) > abs(open) / 2) open else 0f, true)
            }
        }
    }

    private fun moveTo(target: Float, animate: Boolean) {
        val front = frontView
        front.animate().cancel()
        val done = Runnable {
            if (target == 0f) swipeListener?.onClosed(this) else swipeListener?.onOpened(this)
        }
        if (animate) {
            front.animate().translationX(target).setDuration(200)
                .setUpdateListener { reportSlide() }.withEndAction(done).start()
        } else {
            front.translationX = target
            reportSlide()
            done.run()
        }
    }

    // Reports how far open the layout is, from 0 (closed) to 1 (open).
    private fun reportSlide() {
        val open = openTranslation
        if (open != 0f) swipeListener?.onSlide(this, abs(frontView.translationX / open))
    }
}
