/*
 * Binds each entry of an ExpandableWaitTimeCard's expandableCardDetails list into a RecyclerView
 * row with a title, an optional distance, an optional save-spot button, and either a wait-time
 * block or the card icon. Row 0 serves as the header. A click on an expand/collapse area flips
 * isExpanded, reports the new state through CardItemsListener, rebinds rows 1 onward and updates
 * the header row by hand. The adapter keeps the last holder bound at position 0, so the click
 * handler can change that row without rebinding it. Clicks on a row or its button send an
 * analytics event and then hand off to ActionHandler.
 */
package com.prinelio.client.ui.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.prinelio.client.R
import com.prinelio.client.data.domain.ExpandableWaitTimeCard
import com.prinelio.client.data.domain.WaitTimeStateEnum
import com.prinelio.client.util.ActionHandler
import com.prinelio.client.util.AnalyticsManager

class CardItemsAdapter(private val card: ExpandableWaitTimeCard,
                       private val cardItemsListener: CardItemsListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Wait times above this cap show as the hours-plus text: 121 shows two_hours_plus with the
     * hours label, while 120 shows "120" with the mins label.
     */
    private val waitTimeMinuteCap = 120
    /**
     * Read on every bind and flipped only by the expand/collapse click handler. It is public, so
     * outside code can also set it before rows bind.
     */
    var isExpanded = false
    /**
     * Set whenever position 0 binds and null until then. The click handler changes this holder
     * directly because its range notification starts at position 1.
     */
    private var firstItemViewHolder: ViewHolder? = null
    /**
     * Alternates between 0 and 180 on each click and is the target rotation for the header
     * chevron.
     */
    private var iconRotationAngle = 0f

    /**
     * onExpandCollapse receives the state the card is about to take. It is called before
     * isExpanded changes.
     */
    interface CardItemsListener {
        fun onExpandCollapse(shouldExpand: Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The row is inflated with the parent's layout params but not attached, because
        // RecyclerView attaches it itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.view_expandable_card_item, parent, false)

        return ViewHolder(itemView)
    }

    /**
     * Every visual property is set on each bind, because a holder recycled from another position
     * still carries that position's state.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams

        // The last row gets no bottom margin and the others get the dimen. With 3 items, positions
        // 0 and 1 get the margin and position 2 gets 0.
        if (position == itemCount - 1) {
            layoutParams.bottomMargin = 0
        } else {
            layoutParams.bottomMargin = holder.itemView.context.resources.getDimension(R.dimen.urgent_care_wait_item_bottom_margin).toInt()
        }

        // Only the header shows the chevron, and it is the only holder that is remembered.
        if (position == 0) {
            viewHolder.expandCollapseIcon.visibility = View.VISIBLE
            firstItemViewHolder = viewHolder
        } else {
            viewHolder.expandCollapseIcon.visibility = View.GONE
        }

        if (isExpanded) {
            viewHolder.expandCollapseArea.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.card_expand_click_area_bg))
        } else {
            viewHolder.expandCollapseArea.setBackgroundColor(Color.TRANSPARENT)
        }

        // The listener goes on every row's area, not just the header's. Rows 1 to itemCount-1 are
        // rebound so they pick up the new isExpanded. With 4 items that rebinds positions 1, 2 and
        // 3; with 1 item the count is 0. The header is not rebound, so its tint, wait time and
        // icon are changed below.
        viewHolder.expandCollapseArea.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                cardItemsListener.onExpandCollapse(!isExpanded)
                isExpanded = !isExpanded
                notifyItemRangeChanged(1, itemCount - 1)

                if (isExpanded) {
                    firstItemViewHolder?.expandCollapseArea?.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.card_expand_click_area_bg))
                    // Only a first row with a wait time swaps its icon for the wait-time block.
                    if (!card.showWaitTimeWhenCollapsed && card.expandableCardDetails[0].waitTime != null) {
                        firstItemViewHolder?.let { showWaitTime(it) }
                    }
                } else {
                    firstItemViewHolder?.expandCollapseArea?.setBackgroundColor(Color.TRANSPARENT)
                    // On collapse the header's wait-time block is hidden whether or not it has a
                    // wait time, and hideWaitTime reloads the card icon.
                    if (!card.showWaitTimeWhenCollapsed) {
                        firstItemViewHolder?.let { hideWaitTime(it) }
                    }
                }

                iconRotationAngle = if (iconRotationAngle == 0f) 180f else 0f

                // The chevron rotates over 500 ms to the toggled angle, so every second click
                // returns it to 0.
                firstItemViewHolder?.expandCollapseIcon
                        ?.animate()
                        ?.rotation(iconRotationAngle)
                        ?.setDuration(500)
                        ?.start()
            }
        })

        // The card colour fills the row and is reused as the button text colour.
        holder.itemView.setBackgroundColor(card.backgroundColor)
        viewHolder.saveSpotButton.setTextColor(card.backgroundColor)
        viewHolder.preTitleText.text = card.lineTitle

        // Position indexes the same list that getItemCount measures, so it stays in range.
        val expandableCardDetail = card.expandableCardDetails[position]

        // The button is reset on every bind. INVISIBLE keeps its layout space, so rows without a
        // place action keep the same height.
        viewHolder.saveSpotButton.visibility = View.INVISIBLE
        val place = expandableCardDetail.destPlace
        if (place != null && place.actionsOnDashboard.isNotEmpty()) {
            viewHolder.saveSpotButton.visibility = View.VISIBLE

            viewHolder.saveSpotButton.setOnClickListener {
                // A missing wait time records state "" and waitTime 0, and a missing distance
                // records -1. The position is the one captured when the row was bound.
                val map = HashMap<String, Any>()
                map["destinationId"] = place.id
                map["state"] = expandableCardDetail.waitTime?.state?.name ?: ""
                map["waitTime"] = expandableCardDetail.waitTime?.waitMinutes ?: 0
                map["distanceToSite"] = if (expandableCardDetail.distance != null) expandableCardDetail.distance as Int else -1
                map["isCardExpanded"] = isExpanded
                map["intraCardIndex"] = position
                AnalyticsManager.track(holder.itemView.context, "SaveMySpot", map)
                // Only the first dashboard action of the place is routed.
                ActionHandler.route(holder.itemView.context, place.actionsOnDashboard[0])
            }
        }

        expandableCardDetail.distance?.let {
            viewHolder.postTitleText.visibility = View.VISIBLE
            // A distance of 1 gives "~ 1 mile" and 3 gives "~ 3 miles". With no distance the text
            // is hidden but keeps its space.
            val miles = "$it ${if (it == 1) holder.itemView.context.getString(R.string.mile) else holder.itemView.context.getString(R.string.miles)}"
            viewHolder.postTitleText.text = "~ $miles"
        } ?: run { viewHolder.postTitleText.visibility = View.INVISIBLE }

        viewHolder.titleText.text = expandableCardDetail.label

        expandableCardDetail.waitTime?.let {
            // Starts from the accent colour; CLOSED and ERROR recolour the same drawable
            // afterwards. Mutated, so the colour stays with this row.
            val waitTimeGradientDrawable = ContextCompat.getDrawable(holder.itemView.context, R.drawable.bg_wait_time)?.mutate() as GradientDrawable
            waitTimeGradientDrawable.setColor(ContextCompat.getColor(holder.itemView.context, R.color.dashboard_accent))
            viewHolder.waitTimeContainer.background = waitTimeGradientDrawable

            showWaitTime(viewHolder)

            // Each state sets the visibility of the label and the number itself, because a
            // recycled holder may have been left in another state.
            when (it.state) {
                WaitTimeStateEnum.OK -> {
                    viewHolder.waitTimeLabelText.visibility = View.VISIBLE
                    // A recycled holder may have hidden the number for another state.
                    viewHolder.waitTimeText.visibility = View.VISIBLE
                    val waitMins = it.waitMinutes
                    when {
                        // Order matters here: above 120 shows hours, exactly -1 is treated as an
                        // error, and any other value is shown as minutes.
                        waitMins > waitTimeMinuteCap -> {
                            viewHolder.waitTimeText.text = holder.itemView.context.getString(R.string.two_hours_plus)
                            viewHolder.waitTimeMinsLabelText.text = holder.itemView.context.getString(R.string.hours)
                        }

                        // In the OK state, -1 minutes gets the same grey error display as the
                        // ERROR state.
                        waitMins == -1 -> setErrorWaitTime(viewHolder, waitTimeGradientDrawable)

                        else -> {
                            viewHolder.waitTimeText.text = "$waitMins"
                            viewHolder.waitTimeMinsLabelText.text = holder.itemView.context.getString(R.string.mins)
                        }
                    }
                }

                // OPEN hides the number and shows only the open text on the accent background.
                WaitTimeStateEnum.OPEN -> {
                    viewHolder.waitTimeLabelText.visibility = View.VISIBLE
                    viewHolder.waitTimeText.visibility = View.GONE
                    viewHolder.waitTimeMinsLabelText.text = holder.itemView.context.getString(R.string.open)
                }

                WaitTimeStateEnum.CLOSED -> {
                    // CLOSED keeps the label's space but hides it, hides the number and greys the
                    // background.
                    viewHolder.waitTimeLabelText.visibility = View.INVISIBLE
                    viewHolder.waitTimeText.visibility = View.GONE
                    setClosedWaitTimeBg(waitTimeGradientDrawable, viewHolder)
                    viewHolder.waitTimeMinsLabelText.text = holder.itemView.context.getString(R.string.closed)
                }

                WaitTimeStateEnum.ERROR -> {
                    setErrorWaitTime(viewHolder, waitTimeGradientDrawable)
                }
            }

            // A collapsed header, on a card that hides wait times when collapsed, has its block
            // fully set up and then hidden. Expanding later only needs showWaitTime to reveal it.
            if (position == 0 && !isExpanded && !card.showWaitTimeWhenCollapsed) {
                hideWaitTime(viewHolder)
            }
        } ?: run { hideWaitTime(viewHolder) }

        // A tap on the row opens the place detail and does nothing when the row has no destPlace.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(widget: View) {
                val place = expandableCardDetail.destPlace

                place?.let {
                    val map = HashMap<String, Any>()
                    map["id"] = card.id
                    map["cardTitle"] = place.name
                    // The action URL is built from the place id.
                    map["cardActionUrl"] = "gozio://open/place/${place.id}"
                    // This event records isCardExpanded as the string "true" or "false", while the
                    // save-spot event records a Boolean.
                    map["isCardExpanded"] = (if (isExpanded) "true" else "false")
                    map["intraCardIndex"] = position
                    AnalyticsManager.track(holder.itemView.context, "DashboardCardAction", map)
                    ActionHandler.navigateToPlaceDetail(holder.itemView.context, place.id)
                }
            }
        })
    }

    /**
     * The icon goes INVISIBLE rather than GONE, so the row layout does not shift while the
     * wait-time block shows.
     */
    private fun showWaitTime(holder: ViewHolder) {
        holder.cardIcon.visibility = View.INVISIBLE
        holder.waitTimeContainer.visibility = View.VISIBLE
        holder.waitTimeLabelText.visibility = View.VISIBLE
    }

    /**
     * Each call reloads the card icon from iconImageUrl through Glide into cardIcon.
     */
    private fun hideWaitTime(holder: ViewHolder) {
        holder.waitTimeLabelText.visibility = View.GONE
        holder.waitTimeContainer.visibility = View.GONE
        holder.cardIcon.visibility = View.VISIBLE

        Glide.with(holder.itemView.context).load(card.iconImageUrl).into(holder.cardIcon)
    }

    override fun getItemCount(): Int {
        return card.expandableCardDetails.size
    }

    /**
     * The error display reuses the closed background, hides the number and shows the error text in
     * the minutes label.
     */
    private fun setErrorWaitTime(holder: ViewHolder, gradientDrawable: GradientDrawable) {
        setClosedWaitTimeBg(gradientDrawable, holder)

        holder.waitTimeText.visibility = View.GONE
        holder.waitTimeMinsLabelText.text = holder.itemView.context.getString(R.string.dashboard_wait_time_error)
    }

    /**
     * The drawable passed in is the mutated one from onBindViewHolder, so recolouring it affects
     * only this row.
     */
    private fun setClosedWaitTimeBg(waitTimeGradientDrawable: GradientDrawable, holder: ViewHolder) {
        waitTimeGradientDrawable.setColor(ContextCompat.getColor(holder.itemView.context, R.color.closed_wait_time_bg))
        holder.waitTimeContainer.background = waitTimeGradientDrawable
    }

    /**
     * Each view is looked up once, when the holder is created, and reused across binds.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val backgroundImage: ImageView = itemView.findViewById(R.id.backgroundImage)
        val cardIcon: ImageView = itemView.findViewById(R.id.cardIcon)
        val waitTimeLabelText: TextView = itemView.findViewById(R.id.waitTimeLabelText)
        val waitTimeText: TextView = itemView.findViewById(R.id.waitTimeText)
        val waitTimeMinsLabelText: TextView = itemView.findViewById(R.id.waitTimeMinsText)
        val waitTimeContainer: LinearLayout = itemView.findViewById(R.id.waitTimeContainer)
        val preTitleText: TextView = itemView.findViewById(R.id.preTitleText)
        val titleText: TextView = itemView.findViewById(R.id.titleText)
        val postTitleText: TextView = itemView.findViewById(R.id.postTitleText)
        val saveSpotButton: Button = itemView.findViewById(R.id.saveSpotButton)
        val expandCollapseArea: FrameLayout = itemView.findViewById(R.id.expandCollapseArea)
        val expandCollapseIcon: ImageView = itemView.findViewById(R.id.expandCollapseIcon)
    }
}
