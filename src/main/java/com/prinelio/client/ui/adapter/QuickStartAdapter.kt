/*
 * A ViewPager adapter that builds each page on demand from three parallel resource arrays and
 * hands the page view itself back to the pager as its key.
 */
package com.prinelio.client.ui.adapter

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.prinelio.client.R

/**
 * The onboarding pages: one image, title and text each, all from the app's resources.
 */
class QuickStartAdapter : PagerAdapter() {

    /**
     * The three arrays are read at the same position, so they must stay the same length; getCount
     * uses only titles, and a shorter images or texts array would throw in instantiateItem.
     */
    private val images = intArrayOf(R.drawable.quick_start_maps, R.drawable.quick_start_search, R.drawable.quick_start_parking)
    private val titles = intArrayOf(R.string.quick_start_maps_title, R.string.quick_start_search_title, R.string.quick_start_parking_title)
    private val texts = intArrayOf(R.string.quick_start_maps_text, R.string.quick_start_search_text, R.string.quick_start_parking_text)

    override fun getCount(): Int {
        return titles.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Because instantiateItem returns the page view as its key, identity comparison is enough
        // here.
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Passing the container gives the page the pager's layout params, and attachToRoot is
        // false because addView below attaches the page.
        val itemView = LayoutInflater.from(container.context).inflate(R.layout.view_quick_start_page, container, false)
        itemView.findViewById<ImageView>(R.id.quickStartImage).setImageResource(images[position])
        itemView.findViewById<TextView>(R.id.quickStartTitle).setText(titles[position])
        itemView.findViewById<TextView>(R.id.quickStartText).setText(texts[position])
        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The obj here is the view that instantiateItem returned for this position.
        container.removeView(obj as View)
    }
}
