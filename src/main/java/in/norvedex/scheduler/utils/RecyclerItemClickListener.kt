/*
 * Turns touches on a RecyclerView into item click and long-click callbacks, each carrying the
 * touched child's adapter position. Intercepted events go to a GestureDetector. When onSingleTapUp
 * reports a completed tap, OnItemClick fires, and onLongPress looks up the child under the press
 * and fires OnItemLongClick. onInterceptTouchEvent always returns false, so scrolling continues
 * and children still receive their own touches.
 */
package `in`.norvedex.scheduler.utils

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class RecyclerItemClickListener(context: Context, recyclerView: RecyclerView, private val mClickListener: OnItemClickListener?) : RecyclerView.OnItemTouchListener {

    internal var mGestureDetector: GestureDetector

    init {
        mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                val child = recyclerView.findChildViewUnder(e.x, e.y)
                if (child != null && mClickListener != null) {
                    // getChildAdapterPosition gives -1 (RecyclerView.NO_POSITION) when the child
                    // has no adapter position, and that value is passed on unchanged.
                    mClickListener.OnItemLongClick(child, recyclerView.getChildAdapterPosition(child))
                }
            }
        })
    }

    override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {

        val childView = view.findChildViewUnder(e.x, e.y)

        // The detector is fed only while a child is under the finger and a listener exists. A
        // press that starts outside every child is never tracked, so it produces no long press.
        if (childView != null && mClickListener != null && mGestureDetector.onTouchEvent(e)) {
            mClickListener.OnItemClick(childView, view.getChildAdapterPosition(childView))
        }

        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

    interface OnItemClickListener {
        fun OnItemClick(view: View, position: Int)

        fun OnItemLongClick(view: View?, position: Int)
    }
}
