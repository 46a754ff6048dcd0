/*
 * Shows one physician's profile: photo, rating, specialties, bio, languages, action links, badges,
 * practices and a favorite toggle. onCreate injects the presenter, attaches this view with
 * takeView, and asks it to load the id taken from the intent extras. The presenter answers through
 * setPhysician, setPractices and setFavorite. setPhysician also stores the id and names, which
 * onResume copies into the analytics map. onPause reports that same map again.
 */
package com.prinelio.client.ui.physiciandetail

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatRatingBar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.domain.Physician
import com.prinelio.client.ui.adapter.ActionLinksAdapter
import com.prinelio.client.ui.adapter.PhysicianPracticesAdapter
import com.prinelio.client.ui.adapter.PhysicianPracticesViewType
import com.prinelio.client.ui.base.BaseActivity
import com.prinelio.client.util.AnalyticsManager
import com.prinelio.client.util.isNotNullOrEmpty
import com.prinelio.client.util.ImageUtil
import com.prinelio.client.util.StringUtil
import javax.inject.Inject

class PhysicianDetailActivity: BaseActivity(), PhysicianDetailContract.View {
    @Inject lateinit var physicianDetailPresenter: PhysicianDetailPresenter
    /**
     * Set only in setPhysician. If onResume runs before that callback, analytics report 0 and
     * empty names.
     */
    private var physicianId: Int = 0
    /**
     * True means the next tap on the bio expands it. Each tap flips it.
     */
    private var shouldShowFullBio : Boolean = true
    private var physicianFirstName = ""
    private var physicianLastName = ""

    // analytic params
    private val params = HashMap<String, Any>()
    /**
     * Passed to both ActionLinksAdapter instances as their type argument.
     */
    private var physicianDetailType: String = "physician"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_physician_detail)
        // Injection must come before takeView, because physicianDetailPresenter is lateinit and
        // would throw if read first.
        GZApplication.appComponent.inject(this)
        physicianDetailPresenter.takeView(this)
        setToolbar(R.string.doctor)
        tintFavoriteButton()
        findViewById<AppCompatCheckBox>(R.id.favoriteButton).visibility = View.VISIBLE
        val bundle = intent.extras
        // Bundle.getInt gives 0 when the key is absent, so a missing extra requests physician 0.
        val id = bundle.getInt("physicianId")
        physicianDetailPresenter.getPhysician(id)
    }

    override fun onResume() {
        super.onResume()
        // Clearing first keeps earlier entries from carrying into this screen report.
        params.clear();
        params.put("physicianId", physicianId)
        params.put("physicianFirstName", physicianFirstName)
        params.put("physicianLastName", physicianLastName)
        AnalyticsManager.screen(this, "PhysicianDetail", params)
    }

    override fun onPause() {
        super.onPause()
        AnalyticsManager.screen(this, "PhysicianDetail", params, true)
    }

    override fun onDestroy() {
        // Detached before super.onDestroy, mirroring the takeView call in onCreate.
        physicianDetailPresenter.dropView()
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    override fun setPhysician(physician: Physician) {
        physicianId = physician.id
        physicianFirstName = physician.firstName
        physicianLastName = physician.lastName
        // Image
        ImageUtil.setResultImage(applicationContext, findViewById(R.id.physicianImage), physician)

        // A null or zero rating hides both the stars and the count text. For example, rating 4.5
        // with ratingCount 12 shows the bar and "(12)".
        if(physician.rating != null && physician.rating!! > 0){
            findViewById<AppCompatRatingBar>(R.id.physicianRating).visibility = View.VISIBLE
            findViewById<AppCompatRatingBar>(R.id.physicianRating).rating = physician.rating!!
            findViewById<TextView>(R.id.physicianRatingText).text = "(" + physician.ratingCount + ")"
            // The rating bar's progress drawable is layered; all three layers get the same color
            // filter, so the stars render in one tint.
            val stars = findViewById<AppCompatRatingBar>(R.id.physicianRating).progressDrawable as LayerDrawable
            val color = ContextCompat.getColor(applicationContext,R.color.physician_result_rating_stars_bg)
            stars.getDrawable(2).setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            stars.getDrawable(0).setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            stars.getDrawable(1).setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        } else {
            findViewById<AppCompatRatingBar>(R.id.physicianRating).visibility = View.GONE
            findViewById<TextView>(R.id.physicianRatingText).visibility = View.GONE
        }

        // Header
        findViewById<TextView>(R.id.physicianNameText).text = physician.firstName + " " + physician.lastName
        // The !! below relies on this check. INVISIBLE rather than GONE keeps the header's space
        // when there are no specialties.
        if(physician.specialties.isNotNullOrEmpty()){
            findViewById<TextView>(R.id.physicianSpecialitiesText).visibility = View.VISIBLE
            findViewById<TextView>(R.id.physicianSpecialitiesText).text = physician.specialties!!.joinToString(", ")
        } else {
            findViewById<TextView>(R.id.physicianSpecialitiesText).visibility = View.INVISIBLE
        }

        // A blank description hides the whole bio container, so no tap listener is attached.
        if(physician.description.isNotBlank()) {
            // Bio
            findViewById<TextView>(R.id.physicianBioText).text = StringUtil.fromHtml(physician.description)
            // Lets links inside the HTML bio be tapped.
            findViewById<TextView>(R.id.physicianBioText).movementMethod = LinkMovementMethod.getInstance()
            // Tap trace: with the flag true, the first tap hides the overlay and icon and lifts
            // maxLines to Int.MAX_VALUE, then sets the flag false. The second tap restores 3
            // lines.
            findViewById<FrameLayout>(R.id.physicianBioContainer).setOnClickListener {
                if (shouldShowFullBio) {
                    findViewById<View>(R.id.physicianBioOverlay).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.physicianBioMoreIcon).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.physicianBioText).maxLines = Int.MAX_VALUE
                } else {
                    findViewById<View>(R.id.physicianBioOverlay).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.physicianBioMoreIcon).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.physicianBioText).maxLines = 3
                }
                shouldShowFullBio = !shouldShowFullBio
            }
        } else {
            findViewById<FrameLayout>(R.id.physicianBioContainer).visibility = View.GONE
        }

        // An empty list hides both the label and the text.
        if (physician.languages.isNotEmpty()) {
            // Languages
            findViewById<TextView>(R.id.physicianLanguagesText).text = physician.languages.joinToString(", ")
        } else {
            findViewById<TextView>(R.id.physicianLanguagesLabel).visibility = View.GONE
            findViewById<TextView>(R.id.physicianLanguagesText).visibility = View.GONE
        }

        // With no actions the list simply gets no adapter, and nothing else is hidden.
        if (physician.actions.isNotEmpty()) {
            // Actions
            findViewById<RecyclerView>(R.id.physicianActions).layoutManager = LinearLayoutManager(applicationContext)
            // The second argument is true here and false for badges; otherwise both lists are
            // built the same way.
            findViewById<RecyclerView>(R.id.physicianActions).adapter = ActionLinksAdapter(physician.actions, true,
                physician.id,physicianDetailType)
        }

        // With no badges, only the header is hidden.
        if (physician.badges.isNotEmpty()) {
            // Badges
            findViewById<RecyclerView>(R.id.badges).layoutManager = LinearLayoutManager(applicationContext)
            findViewById<RecyclerView>(R.id.badges).adapter = ActionLinksAdapter(physician.badges, false,
                physician.id,physicianDetailType)
        } else {
            findViewById<TextView>(R.id.badgesHeader).visibility = View.GONE
        }


    }

    override fun setPractices(practices:List<PhysicianPracticesViewType>){
        findViewById<RecyclerView>(R.id.physicianPractices).layoutManager = LinearLayoutManager(applicationContext)
        // The activity itself is passed as the adapter's second argument.
        findViewById<RecyclerView>(R.id.physicianPractices).adapter = PhysicianPracticesAdapter(practices, this)
    }

    override fun setFavorite(isFavorite: Boolean) = findViewById<AppCompatCheckBox>(R.id.favoriteButton).run {
        // The checked state is set before the listener is installed, so on the first call the
        // initial value reaches neither syncFavorite nor analytics.
        isChecked = isFavorite
        visibility = View.VISIBLE
        setOnCheckedChangeListener { _, isChecked ->
            physicianDetailPresenter.syncFavorite(isChecked)
            // This local map shadows the screen-analytics field. It records "select" or "deselect"
            // with the physician id.
            val params = hashMapOf("event" to if (isChecked) "select" else "deselect", "id" to physicianId, "type" to "physician")
            AnalyticsManager.track(this@PhysicianDetailActivity, "Favorite", params)
        }
    }
}
