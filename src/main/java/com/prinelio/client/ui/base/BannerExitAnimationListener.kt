package com.prinelio.client.ui.base

import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import com.prinelio.client.R

/**
 * Ends the parking banner's exit: the banner is hidden, the app bar comes back, and the container
 * lays out against the app bar again.
 */
internal class BannerExitAnimationListener(private val activity: BaseActivity, private val containerView: View) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        activity.findViewById<RelativeLayout>(R.id.parkingBanner).apply {
            clearAnimation()
            visibility = View.GONE
        }

        (containerView.layoutParams as CoordinatorLayout.LayoutParams).behavior = AppBarLayout.ScrollingViewBehavior()
        containerView.requestLayout()

        activity.findViewById<AppBarLayout>(R.id.appBar).apply {
            visibility = View.VISIBLE
            startAnimation(AnimationUtils.loadAnimation(activity.applicationContext, R.anim.pull_in_down))
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
