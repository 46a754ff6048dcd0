package com.prinelio.client.ui.widget

import android.support.v7.widget.RecyclerView

/**
 * Calls onHide once the list has scrolled down past a threshold, and onShow once it has scrolled
 * back up past it. Each is called once per change.
 */
abstract class HidingScrollListener : RecyclerView.OnScrollListener() {

    private var scrolledDistance = 0
    private var controlsVisible = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        if (controlsVisible && dy > 0 || !controlsVisible && dy < 0) {
            scrolledDistance += dy
        }

        if (controlsVisible && scrolledDistance > HIDE_THRESHOLD) {
            controlsVisible = false
            scrolledDistance = 0
            onHide()
        } else if (!controlsVisible && scrolledDistance < -HIDE_THRESHOLD) {
            controlsVisible = true
            scrolledDistance = 0
            onShow()
        }
    }

    abstract fun onHide()

    abstract fun onShow()

    companion object {
        private const val HIDE_THRESHOLD = 20
    }
}
