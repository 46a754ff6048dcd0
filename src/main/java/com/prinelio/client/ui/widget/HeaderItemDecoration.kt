package com.prinelio.client.ui.widget

import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

/**
 * Draws the header of the section at the top of the list over the list. The next header pushes
 * it up as it arrives.
 */
class HeaderItemDecoration(private val listener: StickyHeaderInterface) : RecyclerView.ItemDecoration() {

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)

        val topChild = parent.getChildAt(0) ?: return
        val topChildPosition = parent.getChildAdapterPosition(topChild)
        if (topChildPosition == RecyclerView.NO_POSITION) return

        val headerPosition = listener.getHeaderPositionForItem(topChildPosition) ?: return
        val header = listener.getStickyHeaderView()
        listener.bindHeaderData(header, headerPosition)
        fixLayoutSize(parent, header)

        val childInContact = getChildInContact(parent, header.bottom)
        val childInContactPosition = childInContact?.let { parent.getChildAdapterPosition(it) } ?: RecyclerView.NO_POSITION
        if (childInContactPosition != RecyclerView.NO_POSITION && listener.isHeader(childInContactPosition)) {
            drawHeader(canvas, header, (childInContact!!.top - header.height).toFloat())
        } else {
            drawHeader(canvas, header, 0f)
        }
    }

    private fun drawHeader(canvas: Canvas, header: View, top: Float) {
        canvas.save()
        canvas.translate(0f, top)
        header.draw(canvas)
        canvas.restore()
    }

    private fun getChildInContact(parent: RecyclerView, contactPoint: Int): View? {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child.bottom > contactPoint && child.top <= contactPoint) {
                return child
            }
        }
        return null
    }

    /**
     * The header view is not attached to the list, so it is measured and laid out to the list's
     * width here.
     */
    private fun fixLayoutSize(parent: ViewGroup, header: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)

        val childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, header.layoutParams?.width ?: ViewGroup.LayoutParams.MATCH_PARENT)
        val childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, header.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT)

        header.measure(childWidthSpec, childHeightSpec)
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
    }

    interface StickyHeaderInterface {
        /**
         * The position of the header of the section holding itemPosition, or null when no header
         * is above it.
         */
        fun getHeaderPositionForItem(itemPosition: Int): Int?

        fun bindHeaderData(header: View, headerPosition: Int)

        fun isHeader(itemPosition: Int): Boolean

        /**
         * The one view the decoration binds and draws for every header.
         */
        fun getStickyHeaderView(): View
    }
}
