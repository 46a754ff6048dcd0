package com.prinelio.client.util

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.prinelio.client.R

class AnimationUtil {
    companion object {
        /**
         * Makes the view VISIBLE and slides it up into place.
         */
        fun slideIn(context: Context, view: View) {
            view.visibility = View.VISIBLE
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pull_in_up))
        }

        /**
         * Slides viewToHide down after animationOffset ms and leaves it GONE, then slides
         * viewToShow in. A view that is not showing has nothing to animate, so the swap is
         * immediate.
         */
        fun slideOutAndSlideIn(context: Context, viewToHide: View, viewToShow: View, animationOffset: Long) {
            if (viewToHide.visibility != View.VISIBLE) {
                viewToHide.visibility = View.GONE
                slideIn(context, viewToShow)
                return
            }
            val slideOut = AnimationUtils.loadAnimation(context, R.anim.push_out_down).apply {
                startOffset = animationOffset
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation?) {
                        viewToHide.visibility = View.GONE
                        slideIn(context, viewToShow)
                    }

                    override fun onAnimationRepeat(animation: Animation?) {}

                    override fun onAnimationStart(animation: Animation?) {}
                })
            }
            viewToHide.startAnimation(slideOut)
        }
    }
}
