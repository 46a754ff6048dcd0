/*
 * Shows a list of Media items as pages in a PagerAdapter. Each page is inflated when requested,
 * labelled with its one-based position out of the total, and given its image through ImageUtil.
 * The pager removes the page again when it destroys it. The inflated view itself is the page key,
 * which is why isViewFromObject compares the view with the object.
 */
package com.prinelio.client.ui.adapter

import android.annotation.SuppressLint
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.prinelio.client.R
import com.prinelio.client.data.domain.Media
import com.prinelio.client.util.ActionHandler
import com.prinelio.client.util.ImageUtil

class PlaceMediaAdapter(val media: List<Media>) : PagerAdapter() {

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return media.size
    }

    @SuppressLint("SetTextI18n")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        val itemView = inflater.inflate(R.layout.view_place_detail_media_item, container, false)

        // This local shadows the constructor list, so inside the click lambda below `media` means
        // the single item.
        val media = media[position]

        val pageText = itemView.findViewById<TextView>(R.id.imagePageText)
        // For example, position 0 of 3 pages shows "1/3".
        pageText.text = "${position + 1}/$count"

        val placeImage = itemView.findViewById<ImageView>(R.id.placeImage)
        ImageUtil.setDetailImage(container.context, placeImage, media)
        itemView.setOnClickListener {

            // A click does nothing when the item has no video URL.
            media.videoUrl?.let { url ->
                ActionHandler.launchUri(container.context, url)
            }
        }
        // The view is inflated unattached and added here, so the returned view is exactly what the
        // pager later removes.
        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
