/*
 * Extension helpers that enlarge a view's touch target through its parent's TouchDelegate and hide
 * or show the soft keyboard via InputMethodManager.
 */
package com.prinelio.client.util

import android.content.Context
import android.graphics.Rect
import android.support.v4.app.Fragment
import android.view.TouchDelegate
import android.view.View
import android.view.inputmethod.InputMethodManager

fun View.increaseClickableArea(areaIncrease: Int) {
    val parent = this.parent as View

    // Posted so that the hit rect is read after layout; e.g. (100,100,148,148) with 24 becomes
    // (76,76,172,172). A parent holds one TouchDelegate, so a later call on a sibling replaces
    // this one.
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

fun View.hideKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

fun Fragment.hideKeyboard(view: View) = view.hideKeyboard()

/**
 * The view should have focus first, or the keyboard has nothing to type into.
 */
fun Fragment.showKeyboard(view: View) {
    val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}
