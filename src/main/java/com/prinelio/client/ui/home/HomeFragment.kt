/*
 * Hosts the home dashboard and forwards its lifecycle and taps to an injected HomePresenter.
 * onCreate attaches the fragment to the presenter. onViewCreated then asks for the dashboard, and
 * the presenter answers through setCardGroups and setActionButtons. Each onResume asks for fresh
 * card details, which come back through updateCardGroups. Parking badge taps go from the adapter
 * to the presenter, which may call navigateToMapsAndLocations or showReturnToParkingDialog.
 * onDestroy detaches the fragment.
 */
package com.prinelio.client.ui.home

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.domain.ActionLink
import com.prinelio.client.data.domain.DashboardCardGroup
import com.prinelio.client.data.domain.Media
import com.prinelio.client.data.domain.ParkingLocation
import com.prinelio.client.data.domain.Site
import com.prinelio.client.ui.adapter.DashboardCardsAdapter
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.util.ActionHandler
import com.prinelio.client.util.AnalyticsManager
import kotlinx.android.synthetic.main.fragment_home.view.*
import javax.inject.Inject

class HomeFragment : Fragment(), HomeContract.View, DashboardCardsAdapter.ParkingBadgeListener {

  @Inject lateinit var homePresenter: HomePresenter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Injection must run before takeView, because reading the lateinit presenter any earlier
    // throws.
    GZApplication.appComponent.inject(this)
    // The view is attached here and dropped in onDestroy, so the presenter keeps this fragment
    // even while its view is recreated.
    homePresenter.takeView(this)
  }

  override fun onResume() {
    super.onResume()
    AnalyticsManager.screen(context, "Dashboard")
    // onResume also runs after onViewCreated on first display, so both requests fire then.
    updateCardDetails()
  }

  override fun onPause() {
    super.onPause()
    AnalyticsManager.screen(context, "Dashboard", true)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? = inflater.inflate(R.layout.fragment_home, container, false)

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    homePresenter.getDashboard()
  }

  override fun onDestroy() {
    homePresenter.dropView()
    super.onDestroy()
  }

  override fun setCardGroups(cardGroups: List<DashboardCardGroup>) {
    // The presenter must call back while the fragment's view exists, or view!! throws.
    view!!.dashboardCardsContainer.setHasFixedSize(true)
    val layoutManager = LinearLayoutManager(context)
    view!!.dashboardCardsContainer.layoutManager = layoutManager
    // Each call replaces the adapter with a new one that gets its own mutable copy of the groups.
    view!!.dashboardCardsContainer.adapter = DashboardCardsAdapter(cardGroups.toMutableList(), this)
  }

  override fun setActionButtons(shortcuts: List<ActionLink>) {
    // shortcuts needs at least three entries, or index 2 throws; any extras are ignored. Positions
    // 0, 1 and 2 are sent to analytics.
    setDashboardButton(
        shortcuts[0], view!!.leftDashboardButtonIcon, view!!.leftDashboardButtonText,
        view!!.leftDashboardButton, 0
    )
    setDashboardButton(
        shortcuts[1], view!!.centerDashboardButtonIcon,
        view!!.centerDashboardButtonText, view!!.centerDashboardButton, 1
    )
    setDashboardButton(
        shortcuts[2], view!!.rightDashboardButtonIcon,
        view!!.rightDashboardButtonText, view!!.rightDashboardButton, 2
    )
  }

  private fun setDashboardButton(
    actionLink: ActionLink,
    iconImage: ImageView,
    buttonText: TextView,
    actionBtn: View?,
    position: Int
  ) {
    // With no context, for example when the fragment is detached, nothing is bound.
    context?.run {
      Glide.with(this)
          .load(actionLink.iconImageUrl)
          .into(iconImage)
      buttonText.text = actionLink.label
      actionBtn?.setOnClickListener {
        // The action is routed first and then tracked; a null url is reported as an empty string.
        ActionHandler.route(this, actionLink)
        AnalyticsManager.track(
            actionBtn.context, "DashboardShortcutAction", hashMapOf(
            "actionUrl" to actionLink.url.orEmpty(),
            "actionPosition" to position
        )
        )
      }
    }
  }

  override fun updateCardGroups(cardGroups: List<DashboardCardGroup>) {
    (view!!.dashboardCardsContainer.adapter as DashboardCardsAdapter?)?.updateCardGroups(
        cardGroups.toMutableList()
    )
  }

  override fun onParkingBadgeClicked(
    site: Site,
    parkingLocation: ParkingLocation
  ) {
    homePresenter.parkingBadgeClicked(site, parkingLocation)
  }

  override fun navigateToMapsAndLocations() {
    context?.let {
      ActionHandler.routeToMapsLocations(
          context = it,
          shouldLaunchParking = true
      )
    }
  }

  override fun showReturnToParkingDialog(
    destinationPlaceId: Int,
    parkingPlaceName: String,
    media: Media
  ) {
    (activity as? BaseActivity)?.showReturnToParkingDialog(
        destinationPlaceId, parkingPlaceName, media
    )
  }

  /**
   * Public, so callers outside onResume can also request a refresh.
   */
  fun updateCardDetails() {
    homePresenter.getUpdatedCardDetails()
  }
}
