package com.prinelio.client.util

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View

fun View.increaseClickableArea(areaIncrease: Int) {
    // The parent must be a View, otherwise this cast throws.
    val parent = this.parent as View

    // Posted so the hit rect is read after layout. This replaces any delegate the parent already
    // had.
    parent.post {
        val rect = Rect()
        this@increaseClickableArea.getHitRect(rect)
        rect.top -= areaIncrease
        rect.left -= areaIncrease
        rect.bottom += areaIncrease
        rect.right += areaIncrease

        parent.touchDelegate = TouchDelegate(rect, this)
    }
}
