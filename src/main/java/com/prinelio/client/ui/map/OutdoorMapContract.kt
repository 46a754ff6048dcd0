/*
 * Declares the outdoor map contract. The presenter checks navigation instructions for a place and
 * loads map details using one icon for hospitals and another as the default. The view receives the
 * camera target and zoom, a map label, and markers, each with its own site, icon and z-index.
 */
package com.prinelio.client.ui.map

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.prinelio.client.data.domain.Site
import com.prinelio.client.ui.base.BaseContract
import com.prinelio.client.ui.base.NavBaseView

class OutdoorMapContract {

    interface Presenter : BaseContract<View> {

        fun checkNavigationInstructions(currentPlaceId: Int?, currentPlaceName: String?)

        fun getMapDetails(hospitalMarker: BitmapDescriptor, defaultMarker: BitmapDescriptor)
    }

    interface View : NavBaseView {

        fun setMapCamera(cameraLatLng: LatLng, zoom: Float)

        fun setMapLabel(label: String)

        fun setMarker(latLng: LatLng, site: Site, markerIcon: BitmapDescriptor, zIndex: Float)
    }
}
