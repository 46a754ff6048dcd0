/*
 * Builds a horizontally paged set of parking level cards, one per entry in levels, each sized to
 * 90% of the pager so the next card peeks in. Each card shows the level name, a badge when the
 * level is the saved parking place, the building name looked up through the injected repository,
 * and the first media image. Because getItemPosition reports every page as changed, updateLevels
 * rebuilds all visible cards.
 */
package com.prinelio.client.ui.adapter.parking

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.domain.Place
import com.prinelio.client.data.repository.DatabaseRepository
import com.prinelio.client.util.ImageUtil
import javax.inject.Inject

class LevelCardsAdapter(
  private var levels: List<Place>,
  private var savedParkingPlace: Place?
) : PagerAdapter() {

  @Inject
  lateinit var databaseRepository: DatabaseRepository

  init {
    // Injection runs at construction, so databaseRepository is ready before the pager first calls
    // instantiateItem.
    GZApplication.appComponent.inject(this)
  }

  override fun getCount(): Int = levels.size

  override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

  override fun getPageWidth(position: Int) = 0.9f

  /**
   * POSITION_NONE makes each notifyDataSetChanged destroy and recreate every page, so new levels
   * and badge state get drawn.
   */
  override fun getItemPosition(obj: Any): Int = POSITION_NONE

  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    val inflater = LayoutInflater.from(container.context)
    val layout =
      inflater.inflate(R.layout.view_parking_level_card, container, false)
    layout.tag = position
    val place = levels[position]
    // A blank or whitespace-only shortName, such as "  ", falls back to the full name.
    val levelName = place.shortName.ifBlank { place.name }

    layout.findViewById<ImageView>(R.id.parkingBadgeIcon).also {
      // INVISIBLE rather than GONE keeps the badge's space, so card layouts line up whether or not
      // the badge shows.
      it.visibility = if (place.id == savedParkingPlace?.id) View.VISIBLE else View.INVISIBLE
    }
    layout.findViewById<TextView>(R.id.levelNameText).let { it.text = levelName }

    // Without a map location or a matching building, the building text keeps whatever the layout
    // defines.
    place.mapLocation?.let { mapLocation ->
      databaseRepository.getBuildingFromMapLocation(mapLocation)?.let { building ->
        layout.findViewById<TextView>(R.id.buildingNameText).text = building.shortName
      }
    }

    layout.findViewById<ImageView>(R.id.levelImage)?.let {
      // A place without a media item shows no image.
      place.media.firstOrNull()?.let { media -> ImageUtil.setDetailImage(container.context, it, media) }
    }

    container.addView(layout)
    return layout
  }

  override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    container.removeView(obj as View)
  }

  fun getLevel(position: Int): Place = levels[position]

  fun updateLevels(parkingLevels: List<Place>) {
    this.levels = parkingLevels
    notifyDataSetChanged()
  }

  fun setSavedParkingPlace(place: Place?) {
    // Does not notify the pager, so the badge moves only when pages are next recreated, for
    // example by updateLevels.
    this.savedParkingPlace = place
  }
}
