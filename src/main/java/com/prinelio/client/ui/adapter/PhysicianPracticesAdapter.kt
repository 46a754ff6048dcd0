/*
 * Lists a physician's practices as one flat list that mixes headers and practice locations. Each
 * item reports its own view type through getItemView, and that type chooses both the layout and,
 * through the holder class, the cast used when binding. Practice rows offer a call button when a
 * phone number exists. Tapping a row starts navigation, and the kind of navigation depends on the
 * site place id and on LocationRepository. The repository is injected from the application
 * component when the adapter is built.
 */
package com.prinelio.client.ui.adapter

import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.domain.PracticeLocation
import com.prinelio.client.data.repository.LocationRepository
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.util.ActionHandler

import javax.inject.Inject

/**
 * Adapter for displaying a physician's practice locations, grouped under header items.
 */
class PhysicianPracticesAdapter(val practices: List<PhysicianPracticesViewType>, private val activity: BaseActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Filled by the inject call in init, so it is set before any bind or tap can use it.
     */
    @Inject
    lateinit var locationRepository: LocationRepository

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerTitle: TextView = itemView.findViewById(R.id.headerTitle)
    }

    class PracticeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val practiceName: TextView = itemView.findViewById(R.id.practiceName)
        val practiceAddress: TextView = itemView.findViewById(R.id.practiceAddress)
        val callButton: ImageView = itemView.findViewById(R.id.callButton)
    }

    init {
        GZApplication.appComponent.inject(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        // Any type other than HEADER_VIEW_TYPE gets the practice layout.
        return when (viewType) {
            PhysicianPracticesViewType.HEADER_VIEW_TYPE -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.view_search_results_header, parent, false)
                HeaderViewHolder(view)
            }
            else -> {
                // PhysicianPracticesViewType.PRACTICE_VIEW_TYPE
                view = LayoutInflater.from(parent.context).inflate(R.layout.view_physician_practice_item, parent, false)
                PracticeViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            val header = practices[position] as PracticesAdapterHeader
            holder.headerTitle.text = header.title
        } else if (holder is PracticeViewHolder) {
            val practice = practices[position] as PracticeLocation
            holder.practiceName.text = practice.name
            holder.practiceAddress.text = practice.formattedAddress

            // Visibility is set on both branches because holders are recycled, so a row without a
            // phone must not keep a button shown for an earlier row.
            practice.phone?.also { phone ->
                holder.callButton.visibility = View.VISIBLE
                holder.callButton.setOnClickListener {
                    ActionHandler.dialNumber(holder.itemView.context, Uri.parse("tel:$phone"))
                }
            } ?: run {
                holder.callButton.visibility = View.GONE
            }

            // The branch is chosen in this order. If there is a sitePlaceId and the user is at
            // that mapped site, the app uses walking or driving navigation. If there is an id and
            // the user is not at the site, it shows a route preview by name and place id. In every
            // other case it shows a route preview built from the whole practice.
            holder.itemView.setOnClickListener {
                practice.sitePlaceId?.also {
                    if (locationRepository.isUserAtMappedSite(it)) {
                        (holder.itemView.context as? BaseActivity)?.apply {
                            navigateByWalkingOrDriving(practice.name, it)
                            return@setOnClickListener
                        }
                    } else {
                        ActionHandler.navigateToRoutePreview(activity, practice.name, it)
                        return@setOnClickListener
                    }
                }
                ActionHandler.navigateToRoutePreview(activity, practice)
            }
        }
    }

    /**
     * The view type comes from the item itself, which links onCreateViewHolder to the casts in
     * onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return practices[position].getItemView()
    }

    override fun getItemCount(): Int {
        return practices.size
    }
}
