/*
 * Base adapter for search results. It holds injected repositories and protected helpers that fill
 * PlaceViewHolder and HeaderViewHolder rows from Place and AdapterHeader data. setPlace first sets
 * the image and name. It then sets hours, description and distance depending on whether the place
 * is a SitePoi, Site, ExternalPlace or another Place. The repositories are injected in init, so
 * they are set before any helper reads them. headerView is only inflated once the adapter is
 * attached, and getItemCount returns 0, so this class alone shows no rows.
 */
package com.prinelio.client.ui.adapter.search

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.domain.ExternalPlace
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.domain.Site
import com.prinelio.client.data.domain.SitePoi
import com.prinelio.client.data.domain.StreetAddress
import com.prinelio.client.data.repository.DatabaseRepository
import com.prinelio.client.data.repository.LocationRepository
import com.prinelio.client.ui.adapter.search.SearchResultsAdapter.BaseViewHolder
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.util.ActionHandler
import com.prinelio.client.util.ImageUtil

import javax.inject.Inject

open class BaseSearchAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @Inject lateinit var databaseRepository: DatabaseRepository
    @Inject lateinit var locationRepository: LocationRepository

    /**
     * Stays null until onAttachedToRecyclerView runs; each attach inflates a new header view and
     * replaces the previous one.
     */
    protected var headerView: View? = null

    /**
     * Injection must run in the constructor, because reading a lateinit repository before it is
     * set throws UninitializedPropertyAccessException.
     */
    init {
        GZApplication.appComponent.inject(this)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        // Passing attachToRoot false means the RecyclerView only supplies layout params; the
        // header is not added to it.
        headerView = LayoutInflater.from(recyclerView.context).inflate(R.layout.view_search_results_header, recyclerView, false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BaseViewHolder(parent.rootView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) { }
    override fun getItemCount(): Int = 0

    /**
     * Looks up the site by the place's mapLocation.mapSiteId and returns its name. It returns ""
     * when the place has no mapLocation or the repository finds no site.
     */
    protected fun getSiteName(place: SitePoi): String {
        var siteName: String = ""
        place.mapLocation?.let { location ->
            val site = databaseRepository.getSiteFromMapId(location.mapSiteId)
            site?.let {
                siteName = site.name
            }
        }

        return siteName
    }

    /**
     * The let's-go button and the whole row get separate handlers: the button starts walking or
     * driving navigation, and a tap elsewhere on the row opens the indoor map for this site name.
     */
    protected fun setClosestPlaceNavigation(holder: PlaceViewHolder,
                                            place: SitePoi,
                                            siteName: String) {
        // The safe cast makes the click do nothing when the row's context is not a BaseActivity.
        holder.letsGoButton.setOnClickListener {
            (holder.itemView.context as? BaseActivity)?.navigateByWalkingOrDriving(place.name, place.id)
        }

        holder.itemView.setOnClickListener {
            ActionHandler.routeToIndoorMap(holder.itemView.context, place.id, siteName)
        }
    }

    /**
     * Every branch sets the visibility of hours, description and distance, so a recycled holder
     * never shows values left from an earlier place.
     */
    protected fun setPlace(holder: PlaceViewHolder, place: Place) {
        setPlaceDetail(holder, place)

        if (place is SitePoi) {
            val hours = databaseRepository.getOpenTime(place)
            // isNullOrBlank treats null, "" and whitespace-only hours alike and hides both the
            // hours text and its icon.
            if (hours.isNullOrBlank()) {
                togglePlaceHours(holder, false)
            } else {
                togglePlaceHours(holder, true)
                holder.placeHoursText.text = hours
            }

            // A blank site-and-building name hides the description line instead of leaving it
            // empty.
            val description = databaseRepository.getPlaceSiteAndBuildingName(place)
            if (description.isNullOrBlank()) {
                holder.placeDescription.visibility = View.GONE
            } else {
                holder.placeDescription.visibility = View.VISIBLE
                holder.placeDescription.text = description
            }

            setPlaceDistance(place.id, place.displayDistance, holder)
        } else if (place is Site) {
            togglePlaceHours(holder, false)

            setDisplayAddress(place.displayAddress, holder)

            setPlaceDistance(place.id, place.displayDistance, holder)
        } else if (place is ExternalPlace) {
            togglePlaceHours(holder, false)

            setDisplayAddress(place.displayAddress, holder)

            setPlaceDistance(place.id, place.displayDistance, holder)
        } else {
            togglePlaceHours(holder, false)

            holder.placeDescription.visibility = View.GONE

            togglePlaceDistance(holder, false)
        }
    }

    protected fun setHeader(header: AdapterHeader, holder: HeaderViewHolder) {
        // The string resource is used when titleResId is set; otherwise header.title is used, and
        // that may be null.
        val title: String? = header.titleResId?.let { resId ->
            holder.itemView.context.getString(resId) ?: header.title
        } ?: header.title

        holder.headerTitle.text = title
    }

    protected fun setPlaceDetail(holder: PlaceViewHolder, place: Place) {
        val context = holder.itemView.context

        ImageUtil.setResultImage(context, holder.resultImage, place)
        holder.resultName.text = place.name
    }

    protected fun setDisplayAddress(displayAddress: StreetAddress, holder: PlaceViewHolder) {
        holder.placeDescription.visibility = View.VISIBLE

        // For example, number "10", name "Oak Ave" and suite "2" give "10 Oak Ave, 2", while a
        // blank suite gives "10 Oak Ave" with no trailing comma.
        val streetAddress = if (displayAddress.suite.isNullOrBlank())
            displayAddress.streetNumber + " " + displayAddress.streetName
        else
            displayAddress.streetNumber + " " + displayAddress.streetName + ", " + displayAddress.suite

        // The second line is always city, then state and zipcode, after a newline.
        holder.placeDescription.text = streetAddress +
                "\n" + displayAddress.city + ", " + displayAddress.state + " " + displayAddress.zipcode
    }

    /**
     * A blank distance hides the icon and the text. Otherwise the icon shows walking when the user
     * is at the mapped site for placeId, and driving when not.
     */
    protected fun setPlaceDistance(placeId: Int, distance: String, holder: PlaceViewHolder) {
        if (distance.isNotBlank()) {
            togglePlaceDistance(holder, true)

            if (locationRepository.isUserAtMappedSite(placeId)) {
                holder.distanceIcon.setImageResource(R.drawable.ic_search_result_walking)
            } else {
                holder.distanceIcon.setImageResource(R.drawable.ic_search_result_driving)
            }

            holder.distanceText.text = distance
        } else {
            togglePlaceDistance(holder, false)
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden views take no space in the row layout.
     */
    protected fun togglePlaceDistance(holder: PlaceViewHolder, isVisible: Boolean) {
        holder.distanceIcon.visibility = if (isVisible) View.VISIBLE else View.GONE
        holder.distanceText.visibility =  if (isVisible) View.VISIBLE else View.GONE
    }

    protected fun togglePlaceHours(holder: PlaceViewHolder, isVisible: Boolean) {
        holder.placeHoursText.visibility = if (isVisible) View.VISIBLE else View.GONE
        holder.placeHoursIcon.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    class HeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val headerTitle: TextView = itemView.findViewById(R.id.headerTitle)
    }

    /**
     * Each view is looked up once per holder. Because the fields are non-null, any id missing from
     * the inflated layout makes construction throw.
     */
    open class PlaceViewHolder(itemView: View): BaseViewHolder(itemView) {
        val placeDescription: TextView = itemView.findViewById(R.id.placeDescription)
        val placeHoursText: TextView = itemView.findViewById(R.id.placeHoursLabel)
        val placeHoursIcon: ImageView = itemView.findViewById(R.id.placeHoursIcon)
        val placeGroupNavContainer: LinearLayout = itemView.findViewById(R.id.placeGroupNavContainer)
        val placeResultDetailContainer: ConstraintLayout = itemView.findViewById(R.id.placeResultDetailContainer)
        val moreButton: Button = itemView.findViewById(R.id.moreButton)
        val letsGoButton: LinearLayout = itemView.findViewById(R.id.letsGoButton)
        val distanceIcon: ImageView = itemView.findViewById(R.id.distanceIcon)
        val distanceText: TextView = itemView.findViewById(R.id.distanceText)
    }
}
