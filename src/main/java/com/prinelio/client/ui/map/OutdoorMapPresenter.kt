/*
 * Builds the outdoor map content from the app config and the database and pushes it into whichever
 * view is attached, and handles navigation for the chosen place. The view reference is nullable
 * and every call goes through ?., so calls made after dropView have no effect. getMapDetails sets
 * the label and camera first, then adds one marker per site found in each site group.
 */
package com.prinelio.client.ui.map

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.prinelio.client.data.domain.MapDetail
import com.prinelio.client.data.domain.SiteGroup
import com.prinelio.client.data.repository.AppConfigRepository
import com.prinelio.client.data.repository.DatabaseRepository
import com.prinelio.client.ui.base.NavBasePresenter
import javax.inject.Inject

class OutdoorMapPresenter @Inject constructor(
    private val appConfigRepository: AppConfigRepository,
    private val databaseRepository: DatabaseRepository
) : NavBasePresenter(), OutdoorMapContract.Presenter {

    private var outdoorMapView: OutdoorMapContract.View? = null

    override fun takeView(view: OutdoorMapContract.View) {
        outdoorMapView = view
    }

    override fun dropView() {
        outdoorMapView = null
    }

    override fun getMapDetails(hospitalMarker: BitmapDescriptor,
                               defaultMarker: BitmapDescriptor) {
        val mapDetail: MapDetail = appConfigRepository.mapDetail
        outdoorMapView?.setMapLabel(mapDetail.label)
        val cameraLatLng = LatLng(mapDetail.lat, mapDetail.lon)

        outdoorMapView?.setMapCamera(cameraLatLng, mapDetail.zoom)

        // Site ids missing from the database are skipped; a site listed in several groups gets one
        // marker per group.
        for(siteGroup in appConfigRepository.config.siteList) {
            for(siteId in siteGroup.items) {
                val site = databaseRepository.getSite(siteId)
                if (site != null) {
                    // Marker id 1 marks hospital groups, placed at their default building
                    if (siteGroup.mapMarkerId == SiteGroup.HOSPITAL_MARKER_TYPE) {
                        // The flag set here is what the fragment later reads to choose that
                        // marker's selected icon.
                        site.isHospital = true
                        val hospitalBuilding = databaseRepository.getBuilding(site.defaultBuildingId)
                        // A hospital whose default building is not found gets no marker at all.
                        if (hospitalBuilding != null) {
                            val buildingLatLng =
                                LatLng(
                                    hospitalBuilding.displayCoordinates.lat,
                                    hospitalBuilding.displayCoordinates.lon
                                )
                            // A z-index of 2 against 1 for other sites draws hospital markers on
                            // top where they overlap.
                            outdoorMapView?.setMarker(buildingLatLng,  site, hospitalMarker, 2f)
                        }
                    } else {
                        val siteLatLng =
                            LatLng(site.geoFence.center.lat, site.geoFence.center.lon)
                        outdoorMapView?.setMarker(siteLatLng, site,defaultMarker, 1f)
                    }
                }
            }
        }
    }

    override fun checkNavigationInstructions(currentPlaceId: Int?, currentPlaceName: String?) {
        // Nothing happens when no place is selected or the id is not found in the database.
        if (currentPlaceId != null) {
            val place = databaseRepository.getPlace(currentPlaceId)
            if (place != null) {
               handlePlaceNavigation(place, outdoorMapView,databaseRepository)

            }
        }
    }
}
