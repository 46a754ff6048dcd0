/*
 * Feeds a RecyclerView of dashboard rows, where each row is a DashboardCardGroup whose card count
 * (one to four) picks both the view type and the row layout. Each bind clears the holder's
 * FrameLayout containers and inflates fresh card views into them, filling colors, texts and Glide
 * images and wiring taps to ActionHandler. A one-card row becomes either an expandable wait-time
 * card, whose height expand and collapse animate, or a simple card whose height and alignment come
 * from the card and which may be dismissed. The adapter removes dismissed groups from the list it
 * holds, in place. Injected repositories store dismissals and decide the parking-reminder badge.
 */
package com.prinelio.client.ui.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.prinelio.client.GZApplication
import com.prinelio.client.R
import com.prinelio.client.data.domain.AlignmentEnum
import com.prinelio.client.data.domain.DashboardCard
import com.prinelio.client.data.domain.DashboardCardGroup
import com.prinelio.client.data.domain.ExpandableWaitTimeCard
import com.prinelio.client.data.domain.LinkCard
import com.prinelio.client.data.domain.ParkingLocation
import com.prinelio.client.data.domain.Site
import com.prinelio.client.data.repository.AppConfigRepository
import com.prinelio.client.data.repository.DatabaseRepository
import com.prinelio.client.data.repository.LocationRepository
import com.prinelio.client.data.repository.ParkingRepository
import com.prinelio.client.ui.widget.MiddleDividerItemDecoration
import com.prinelio.client.util.ActionHandler
import com.prinelio.client.util.AnalyticsManager

import javax.inject.Inject

/**
 * The list passed in is not copied: dismissals remove groups from this same list, so any caller
 * holding it sees the change.
 */
class DashboardCardsAdapter(private var dashboardCardGroups: MutableList<DashboardCardGroup>,
                            private var parkingBadgeListener: DashboardCardsAdapter.ParkingBadgeListener) 
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The four repositories are filled by the inject call in init, so they are set before any bind
     * or click uses them.
     */
    @Inject
    lateinit var databaseRepository: DatabaseRepository

    @Inject
    lateinit var appConfigRepository: AppConfigRepository
    
    @Inject
    lateinit var locationRepository: LocationRepository
    
    @Inject
    lateinit var parkingRepository: ParkingRepository

    /**
     * These constants equal card counts, because getItemViewType returns the group's card count as
     * the view type.
     */
    private val singleGroupType = 1
    private val doubleGroupType = 2
    private val tripleGroupType = 3
    private val quadGroupType = 4

    init {
        // Injection runs in the constructor, so the lateinit repositories are ready by the first
        // bind.
        GZApplication.appComponent.inject(this)
    }

    /**
     * Maps the view type, which is the group's card count, to a row layout and holder. A group
     * with any card count other than one to four leaves the holder null, and the !! on return then
     * throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var cardViewHolder: RecyclerView.ViewHolder? = null
        val inflater = LayoutInflater.from(parent.getContext())
        if (viewType == singleGroupType) {
            val view = inflater.inflate(R.layout.view_single_card_group, parent, false)
            cardViewHolder = SingleCardViewHolder(view)
        } else if (viewType == doubleGroupType) {
            val view = inflater.inflate(R.layout.view_double_card_group, parent, false)
            cardViewHolder = DoubleCardViewHolder(view)
        } else if (viewType == tripleGroupType) {
            val view = inflater.inflate(R.layout.view_triple_card_group, parent, false)
            cardViewHolder = TripleCardViewHolder(view)
        } else if (viewType == quadGroupType) {
            val view = inflater.inflate(R.layout.view_quad_card_group, parent, false)
            cardViewHolder = QuadCardViewHolder(view)
        }
        return cardViewHolder!!
    }

    /**
     * Binds one group into a recycled holder. Card views are rebuilt on every bind rather than
     * reused, so visibility changes from a previous bind never carry over.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cardGroup = dashboardCardGroups[position]
        val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
        // Only the last row gets the extra bottom margin. The else branch resets it to 0 because a
        // recycled holder may still carry the margin from when it was last.
        if (position == dashboardCardGroups.size - 1) {
            layoutParams.bottomMargin = holder.itemView.context.resources
                .getDimension(R.dimen.dashboard_cards_bottom_margin).toInt()
        } else {
            layoutParams.bottomMargin = 0
        }

        val groupType = getItemViewType(position)
        if (groupType == singleGroupType) {
            val singleCardViewHolder = holder as SingleCardViewHolder
            val card = cardGroup.cards[0]
            // An expandable wait-time card replaces the simple card layout with a card holding its
            // own vertical RecyclerView of detail items.
            if (card is ExpandableWaitTimeCard) {
                singleCardViewHolder.smallCardContainer.removeAllViews()
                val expandableCardsCount = card.expandableCardDetails.size
                val expandableCardView = LayoutInflater.from(holder.itemView.context).inflate(R.layout
                        .view_expandable_urgent_care_wait_card,
                        singleCardViewHolder.smallCardContainer,
                        false) as CardView
                expandableCardView.setCardBackgroundColor(card.backgroundColor)
                val cardItemsListView = expandableCardView.findViewById<RecyclerView>(R.id.cardItems)
                val layoutManager = LinearLayoutManager(holder.itemView.context)
                val dividerItemDecoration = MiddleDividerItemDecoration(holder.itemView.context,
                        layoutManager.orientation)
                val dividerDrawable = ContextCompat.getDrawable(holder.itemView.context, R.drawable.dashboard_card_item_divider)
                if (dividerDrawable != null) {
                    dividerItemDecoration.setDrawable(dividerDrawable)
                }
                cardItemsListView.layoutManager = layoutManager
                // Nested scrolling is turned off so the inner list does not scroll by itself
                // inside the outer dashboard list.
                cardItemsListView.isNestedScrollingEnabled = false
                cardItemsListView.addItemDecoration(dividerItemDecoration)
                val cardItemsAdapter = CardItemsAdapter(card, object : CardItemsAdapter.CardItemsListener {
                    // When expanding, the card grows from its current height to that height times
                    // the number of detail items; for example, 200 px with 3 items targets 600 px.
                    // When collapsing, it shrinks to the simple card height. Both directions log
                    // an analytics event carrying the card id and either "expand" or "collapse".
                    override fun onExpandCollapse(shouldExpand: Boolean) {
                        if (shouldExpand) {
                            expand(expandableCardView,
                                    expandableCardView.height,
                                    expandableCardView.height * expandableCardsCount)
                            val properties = HashMap<String, Any>()
                            properties["id"] = card.id
                            properties["event"] = "expand"
                            AnalyticsManager.track(expandableCardView.context, "DashboardCardExpandCollapse", properties)
                        } else {
                            collapse(expandableCardView, holder.itemView.context.resources
                                    .getDimensionPixelSize(R.dimen.simple_card_height))
                            val properties = HashMap<String, Any>()
                            properties["id"] = card.id
                            properties["event"] = "collapse"
                            AnalyticsManager.track(expandableCardView.context, "DashboardCardExpandCollapse", properties)
                        }
                    }
                })
                cardItemsListView.adapter = cardItemsAdapter

                singleCardViewHolder.smallCardContainer.addView(expandableCardView)
            } else {
                setSimpleCardView(holder.itemView.context, singleCardViewHolder.smallCardContainer, card, cardGroup)
            }

        } else if (groupType == doubleGroupType) {
            val doubleCardViewHolder = holder as DoubleCardViewHolder
            setCardView(holder.itemView.context, doubleCardViewHolder.smallCardContainer1, cardGroup.cards[0], R.layout.view_small_card)
            setCardView(holder.itemView.context, doubleCardViewHolder.smallCardContainer2, cardGroup.cards[1], R.layout.view_small_card)
        } else if (groupType == tripleGroupType) {
            val tripleCardViewHolder = holder as TripleCardViewHolder
            setCardView(holder.itemView.context, tripleCardViewHolder.extraLargeCardContainer, cardGroup.cards[0], R.layout.view_extra_large_card)
            setCardView(holder.itemView.context, tripleCardViewHolder.mediumCardContainer, cardGroup.cards[1], R.layout.view_extra_large_card)
            setCardView(holder.itemView.context, tripleCardViewHolder.smallCardContainer, cardGroup.cards[2], R.layout.view_small_card)
        } else if (groupType == quadGroupType) {
            val quadCardViewHolder = holder as QuadCardViewHolder
            setCardView(holder.itemView.context, quadCardViewHolder.largeCardContainer, cardGroup.cards[0], R.layout.view_extra_large_card)
            setCardView(holder.itemView.context, quadCardViewHolder.smallCardContainer, cardGroup.cards[1], R.layout.view_small_card)
            setCardView(holder.itemView.context, quadCardViewHolder.mediumCardContainer, cardGroup.cards[2], R.layout.view_extra_large_card)

            // The fourth card of a quad row only gets its title set. It still receives the
            // background color and tap handling from getCardView, but its icon and subtitles are
            // not bound.
            val card = cardGroup.cards[3]

            quadCardViewHolder.extraSmallCardContainer.removeAllViews()
            val extraSmallCardView = getCardView(holder.itemView.context, R.layout.view_extra_small_card, quadCardViewHolder.extraSmallCardContainer, card)
            val titleText = extraSmallCardView.findViewById<TextView>(R.id.titleText)
            titleText.text = card.lineTitle
            quadCardViewHolder.extraSmallCardContainer.addView(extraSmallCardView)

        }
    }

    /**
     * The view type is simply the number of cards in the group at that position.
     */
    override fun getItemViewType(position: Int): Int {
        return dashboardCardGroups[position].cards.size
    }

    override fun getItemCount(): Int {
        return dashboardCardGroups.size
    }

    /**
     * Swaps in a new list reference and rebinds every row. Later dismissals remove groups from
     * this new list.
     */
    fun updateCardGroups(cardGroups: MutableList<DashboardCardGroup>) {
        dashboardCardGroups = cardGroups
        notifyDataSetChanged()
    }

    /**
     * Grows the view by animating its bottom edge from initialHeight to targetHeight. Duration in
     * ms is the target height in dp; for example, 600 px at density 2 gives 300 ms.
     */
    private fun expand(view: View, initialHeight: Int, targetHeight: Int) {
        clearAnimation(view)

        val animatorSet = AnimatorSet()

        // ObjectAnimator drives the view's bottom property directly through setBottom, so the
        // height changes without a layout pass until the listener switches to WRAP_CONTENT.
        val heightAnimator = ObjectAnimator.ofInt(view, "bottom", initialHeight, targetHeight)
        heightAnimator.addUpdateListener { animation ->
            // Once fully expanded, let the card size itself to its content
            if (animation.animatedValue as Int == targetHeight) {
                view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        animatorSet.play(heightAnimator)
        animatorSet.duration = (targetHeight / view.context.resources.displayMetrics.density).toLong()
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.start()

        // The running set is stored on the view, so the next expand or collapse can find it and
        // stop it first.
        view.setTag(R.id.tag_expand_collapse_set, animatorSet)
    }

    /**
     * Shrinks the view from its measured height down to targetHeight. Duration is the starting
     * height in dp; for example, 600 px at density 2 gives 300 ms.
     */
    private fun collapse(view: View, targetHeight: Int) {
        clearAnimation(view)

        val initialHeight = view.measuredHeight

        val animatorSet = AnimatorSet()

        val heightAnimator = ObjectAnimator.ofInt(view, "bottom", initialHeight, targetHeight)
        // On every frame the layout height is pinned to the animated value, so the card keeps its
        // collapsed size after any later layout pass.
        heightAnimator.addUpdateListener { animation ->
            view.layoutParams.height = animation.animatedValue as Int
        }

        animatorSet.play(heightAnimator)
        animatorSet.duration = (initialHeight / view.context.resources.displayMetrics.density).toLong()
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.start()

        view.setTag(R.id.tag_expand_collapse_set, animatorSet)
    }

    /**
     * Stops any animation left on the view by an earlier expand or collapse. end() jumps that
     * animation to its final value before the new one starts, so two animators never drive the
     * same view at once.
     */
    private fun clearAnimation(view: View) {
        val currentAnimator = view.getTag(R.id.tag_expand_collapse_set)
        if (currentAnimator is AnimatorSet) {
            currentAnimator.removeAllListeners()
            currentAnimator.end()
            currentAnimator.cancel()
        }
    }

    /**
     * Builds the single simple card. It sets the height, shows the container for the alignment,
     * fills the texts and wires the close button, then adds the card to the container.
     */
    private fun setSimpleCardView(context: Context, cardContainer: FrameLayout, card: DashboardCard, dashboardCardGroup: DashboardCardGroup) {
        cardContainer.removeAllViews()

        val cardView = getCardView(context, R.layout.view_simple_card, cardContainer, card)

        // Height rules: with no factor, the height is simple_card_height. With a factor, it is
        // factor × simple_card_height, except for CENTER cards. A CENTER card with a factor above
        // 1 gets factor × 0.78 × simple_card_height; for example, a factor of 2 on a 100 px base
        // gives 156 px. A CENTER card with a factor of 1 or less gets the
        // simple_card_centered_height dimension instead.
        val heightFactor = card.heightFactor
        if (heightFactor != null) {
            var height = heightFactor * context.resources.getDimensionPixelSize(R.dimen.simple_card_height).toFloat()

            if (card.layoutAlignment == AlignmentEnum.CENTER) {
                val modifiedHeightFactor = 0.78f
                height = if (heightFactor > 1f) {
                    heightFactor * (modifiedHeightFactor * context.resources.getDimensionPixelSize(R.dimen.simple_card_height).toFloat())
                } else {
                    context.resources.getDimensionPixelSize(R.dimen.simple_card_centered_height).toFloat()
                }
            }
            cardView.layoutParams.height = height.toInt()
        } else {
            cardView.layoutParams.height = context.resources.getDimensionPixelSize(R.dimen.simple_card_height)
        }

        val alignment = card.layoutAlignment

        // With a null alignment, neither detail container is toggled and no title, icon or
        // subtitle is bound, so the layout's defaults show.
        if (alignment != null) {
            when (alignment) {
                AlignmentEnum.CENTER -> {
                    cardView.findViewById<View>(R.id.centerCardDetailContainer).visibility = View.VISIBLE
                    cardView.findViewById<View>(R.id.leftCardDetailContainer).visibility = View.GONE

                    // CENTER cards fill the center-specific title, subtitle and icon views; LEFT
                    // cards use the default ids through the shorter overload.
                    setCardView(context, cardView, R.id.centerTitleText, R.id.centerSubTitleText, R.id.centerCardIcon, card)
                }
                AlignmentEnum.LEFT -> {
                    cardView.findViewById<View>(R.id.centerCardDetailContainer).visibility = View.GONE
                    cardView.findViewById<View>(R.id.leftCardDetailContainer).visibility = View.VISIBLE

                    setCardView(context, cardView, card)
                }
            }
        }

        val cardCloseButton = cardView.findViewById<Button>(R.id.cardCloseButton)

        // The dismissal goes to appConfigRepository, which persists it, and then the group is
        // removed from the list. Non-dismissible cards hide the button.
        if (card.dismissible) {
            cardCloseButton.visibility = View.VISIBLE
            cardCloseButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    appConfigRepository.dismissCard(card.id)
                    // The position is looked up at click time because earlier dismissals shift
                    // indices, which can make the bind-time position stale. The dismissal is saved
                    // before the group leaves the list; a second tap finds it gone already.
                    val position = dashboardCardGroups.indexOf(dashboardCardGroup)
                    if (position < 0) return
                    dashboardCardGroups.remove(dashboardCardGroup)
                    notifyItemRemoved(position)
                    // A new last group is rebound so it takes the bottom margin.
                    if (position > 0 && position == dashboardCardGroups.size) notifyItemChanged(position - 1)
                }
            })
        } else {
            cardCloseButton.visibility = View.GONE
        }
        cardContainer.addView(cardView)
    }

    /**
     * Replaces the container's contents with a newly inflated card of the given layout, bound with
     * the default view ids.
     */
    private fun setCardView(context: Context, cardItemContainer: FrameLayout, card: DashboardCard, cardLayoutId: Int) {
        cardItemContainer.removeAllViews()

        val cardView = getCardView(context, cardLayoutId, cardItemContainer, card)

        setCardView(context, cardView, card)
        cardItemContainer.addView(cardView)
    }

    /**
     * Binds a card using the default title, subtitle and icon ids shared by the non-centered
     * layouts.
     */
    private fun setCardView(context: Context, cardView: CardView, card: DashboardCard) {
        setCardView(context, cardView, R.id.titleText, R.id.subTitleText, R.id.cardIcon, card)
    }

    /**
     * Fills a card's texts and icon and, for the one maps action URL compared below, sets up the
     * parking-reminder badge. Blank values hide their views. Nothing is set back to VISIBLE,
     * because every bind works on a freshly inflated view.
     */
    private fun setCardView(context: Context,
                            cardView: CardView,
                            titleViewId: Int,
                            subTitleViewId: Int,
                            iconViewId: Int,
                            card: DashboardCard) {

        val preTitleText = cardView.findViewById<TextView>(R.id.preTitleText)
        val titleText = cardView.findViewById<TextView>(titleViewId)

        if (!card.lineTitle.isBlank()) {
            titleText.text = card.lineTitle
        } else {
            titleText.visibility = View.GONE
        }

        val cardIcon = cardView.findViewById<ImageView>(iconViewId)
        if (!card.iconImageUrl.isBlank()) {
            Glide.with(context)
                    .load(card.iconImageUrl)
                    .into(cardIcon)
        } else {
            cardIcon.visibility = View.GONE
        }

        // Only LinkCard has a pre-title and post-title, so for other cards those views stay as the
        // layout defines them.
        if (card is LinkCard) {
            val linePreTitle = card.linePreTitle
            if (!linePreTitle.isNullOrBlank()) {
                preTitleText.text = linePreTitle
            } else {
                preTitleText.visibility = View.GONE
            }

            val subTitleText = cardView.findViewById<TextView>(subTitleViewId)
            val linePostTitle = card.linePostTitle
            if (!linePostTitle.isNullOrBlank()) {
                subTitleText.text = linePostTitle
            } else {
                subTitleText.visibility = View.GONE
            }
        }
        // The badge is handled only for a LinkCard with this exact action URL, and only if the
        // inflated layout contains a badge view.
        if (card is LinkCard && card.actionUrl == "gozio://open/mapsAndLocations") {
            val reminderBadge = cardView.findViewById<ImageView>(R.id.parkingReminderBadge)

            if (reminderBadge != null) {
                // The badge shows only when a parking location is saved, a current site exists,
                // and the site's map id matches the parking location's map id. The click listener
                // is attached whenever a current site exists, even while the badge is hidden. The
                // return skips the final hide; every other path reaches it.
                val parkingLocation = parkingRepository.getParkingLocation()
                parkingLocation?.let { parkingLocation ->
                    val currentSite = locationRepository.currentSite
                    if (currentSite != null) {
                        reminderBadge.visibility = if (currentSite.mapLocation?.mapSiteId == parkingLocation.mapSiteId) View.VISIBLE else View.GONE
                        reminderBadge.setOnClickListener {
                            parkingBadgeListener.onParkingBadgeClicked(currentSite, parkingLocation)
                        }
                        return
                    }
                }
                reminderBadge.visibility = View.GONE
            }
        }
    }

    /**
     * Inflates a card without attaching it, so the caller chooses when to add it, then applies the
     * background color. For a LinkCard with a non-blank background image URL, it also loads that
     * image through Glide.
     */
    private fun getCardView(context: Context, cardLayoutId: Int, container: ViewGroup, card: DashboardCard): CardView {
        val inflater = LayoutInflater.from(context)
        val cardView = inflater.inflate(cardLayoutId, container, false) as CardView
        cardView.setCardBackgroundColor(card.backgroundColor)

        if (card is LinkCard) {
            val backgroundImageUrl = card.backgroundImageUrl
            if (!backgroundImageUrl.isNullOrBlank()) {
                val backgroundImageView = cardView.findViewById<ImageView>(R.id.backgroundImage)

                Glide.with(context)
                        .load(card.backgroundImageUrl).into(backgroundImageView)
            }
        }

        // Tapping a link card with a non-blank action URL is routed by ActionHandler. Other
        // cards, and link cards with a blank URL, do nothing on tap.
        cardView.setOnClickListener {
            // Opens the card's action link
            if (card is LinkCard) {
                val actionUrl = card.actionUrl
                if (!actionUrl.isNullOrBlank()) {
                    ActionHandler.route(context, card)
                }
            }
        }

        return cardView
    }

    /**
     * Each holder looks up its container FrameLayouts once, when it is created, so binds only have
     * to clear and refill them.
     */
    class SingleCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val smallCardContainer: FrameLayout

        init {
            smallCardContainer = itemView.findViewById(R.id.smallCardContainer)
        }
    }

    class DoubleCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val smallCardContainer1: FrameLayout
        val smallCardContainer2: FrameLayout

        init {
            smallCardContainer1 = itemView.findViewById(R.id.smallCardContainer1)
            smallCardContainer2 = itemView.findViewById(R.id.smallCardContainer2)
        }
    }

    class TripleCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val smallCardContainer: FrameLayout
        val mediumCardContainer: FrameLayout
        val extraLargeCardContainer: FrameLayout

        init {
            smallCardContainer = itemView.findViewById(R.id.smallCardContainer)
            mediumCardContainer = itemView.findViewById(R.id.mediumCardContainer)
            extraLargeCardContainer = itemView.findViewById(R.id.extraLargeCardContainer)
        }
    }

    /**
     * The quad holder's four containers receive the group's cards in the order large, small,
     * medium, then extra small.
     */
    class QuadCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val largeCardContainer: FrameLayout
        val smallCardContainer: FrameLayout
        val mediumCardContainer: FrameLayout
        val extraSmallCardContainer: FrameLayout

        init {
            largeCardContainer = itemView.findViewById(R.id.largeCardContainer)
            smallCardContainer = itemView.findViewById(R.id.smallCardContainer)
            mediumCardContainer = itemView.findViewById(R.id.mediumCardContainer)
            extraSmallCardContainer = itemView.findViewById(R.id.extraSmallCardContainer)
        }
    }

    class SmallCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class MediumCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ExtraLargeCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Receives the current site and the saved parking location when the user taps the
     * parking-reminder badge on the maps link card.
     */
    interface ParkingBadgeListener {
        fun onParkingBadgeClicked(site : Site, parkingLocation: ParkingLocation)
    }
}
