/*
 * Shows a vertical list of places handed over in the launching intent under the "closestPlaces"
 * extra, under a toolbar titled with the "more" string.
 */
package com.prinelio.client.ui.search

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.prinelio.client.R
import com.prinelio.client.data.domain.SitePoi
import com.prinelio.client.ui.adapter.search.ClosestPlacesAdapter
import com.prinelio.client.ui.base.BaseActivity

class ClosestPlaceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_closest_place)
        setToolbar(R.string.more)
        // Returns null when the intent carries no such extra; whatever comes back is passed
        // straight to the adapter.
        val closestPlaces = intent.getParcelableArrayListExtra<SitePoi>("closestPlaces")
        findViewById<RecyclerView>(R.id.closestPlaceList).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.closestPlaceList).adapter = ClosestPlacesAdapter(closestPlaces)
    }
}
