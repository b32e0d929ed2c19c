/*
 * Shows a journey's transfer steps in a RecyclerView, picking one of four row layouts from each
 * entry's typeStop code. getItemViewType returns that code, onCreateViewHolder maps it to a
 * matching holder subclass, and onBindViewHolder passes the entry to that holder's bind. Start,
 * end and walking or waiting rows read only the first element of transferItems, while the
 * between-stations row lists every element as an expandable run of stops. A tap on a walking row's
 * route button goes to the onOpenRouteClicked callback given to the constructor.
 */
package app.transfer2

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.helpers.DateUtils
import app.helpers.TransportMode
import app.helpers.joinWords
import app.transfer.StopType
import app.transfer.TransferItemModel
import app.transfer.TransferModel
import com.google.android.material.textview.MaterialTextView
import eus.euskotren.app.R
import java.util.Locale

/**
 * transfers is only read by index and size, never changed here, so the list passed in fixes the
 * row order and count.
 */
class TransferAdapter(
    private val context: Context,
    private val transfers: List<TransferModel>,
    private val onOpenRouteClicked: (TransferItemModel) -> Unit
) : RecyclerView.Adapter<TransferAdapter.TransferViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TransferViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // Each StopType code gets its own layout; any other code, including codes not listed here,
        // falls through to the walking or waiting stop layout.
        return when (viewType) {

            StopType.STOP_STATION.code -> {
                EndStationViewHolder(
                    inflater.inflate(
                        R.layout.vh_transfer_end_schedule,
                        parent,
                        false
                    )
                )
            }

            StopType.START_STATION.code -> {
                StartStationViewHolder(
                    inflater.inflate(
                        R.layout.vh_transfer_start_schedule,
                        parent,
                        false
                    )
                )
            }

            StopType.BETWEEN_STATIONS.code -> {
                InterStationViewHolder(
                    inflater.inflate(
                        R.layout.vh_transfer_inter_schedule,
                        parent,
                        false
                    )
                )
            }

            else -> {
                StopViewHolder(
                    inflater.inflate(
                        R.layout.vh_transfer_stop,
                        parent,
                        false
                    )
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return transfers.size
    }

    /**
     * The StopType code doubles as the view type, so these codes must match the branches in
     * onCreateViewHolder, and RecyclerView reuses a holder only for rows with the same code.
     */
    override fun getItemViewType(position: Int) = transfers[position].typeStop.code

    override fun onBindViewHolder(
        holder: TransferViewHolder,
        position: Int
    ) {
        val item = transfers[position]

        holder.bind(item)
    }

    /**
     * Holders are recycled across positions, so every bind must set each view it touches again
     * from the new item rather than rely on earlier state.
     */
    abstract class TransferViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        abstract fun bind(item: TransferModel)
    }

    /**
     * Declared inner so its click handler can reach the adapter's onOpenRouteClicked callback.
     */
    inner class StopViewHolder(
        itemView: View
    ) : TransferViewHolder(itemView) {

        override fun bind(item: TransferModel) {
            // transferItems must not be empty here; indexing element 0 of an empty list throws.
            val transferItem = item.transferItems[0]

            with(itemView) {
                // Different start and end stop ids mean a walk between two stops, with a duration
                // and a route button; equal ids mean a wait at one stop, shown with its hour
                // instead.
                if (transferItem.startStopId != transferItem.endStopId) {
                    val tvTitle = findViewById<AppCompatTextView>(R.id.transferTitle)
                    tvTitle.text = context.getString(R.string.transfer_walking)

                    val tvSubtitle = findViewById<TextView>(R.id.transferSubtitle)
                    // A null minutesTransfer is shown as 0 minutes.
                    tvSubtitle.text = context.getString(
                        R.string.minutes,
                        (transferItem.minutesTransfer ?: 0).toString()
                    )

                    val tvOpenMaps = findViewById<TextView>(R.id.openRouteButton)
                    // Set to VISIBLE explicitly because a recycled view may still carry GONE from
                    // the waiting branch.
                    tvOpenMaps.visibility = View.VISIBLE
                    // The listener is replaced on each bind so it captures this row's
                    // transferItem, not one from an earlier position.
                    tvOpenMaps.setOnClickListener { onStopClick(transferItem) }

                } else {
                    val tvTitle = findViewById<AppCompatTextView>(R.id.transferTitle)
                    tvTitle.text = context.getString(R.string.time_transfer)

                    val tvSubtitle = findViewById<TextView>(R.id.transferSubtitle)
                    tvSubtitle.text = transferItem.hour
                    findViewById<TextView>(R.id.openRouteButton).visibility = View.GONE
                }
            }
        }

        private fun onStopClick(transferItem: TransferItemModel) {
            onOpenRouteClicked(transferItem)
        }
    }

    class StartStationViewHolder(
        itemView: View
    ) : TransferViewHolder(itemView) {

        /**
         * Views are looked up once when the holder is created and reused for every later bind.
         */
        private val stopText: MaterialTextView = itemView.findViewById(R.id.vhtns_stop_text)
        private val hourText: MaterialTextView = itemView.findViewById(R.id.vhtns_hour_text)
        private val stationBackground: View = itemView.findViewById(R.id.vhtns_inter_start_station_background)
        private val correspondenceContainer: LinearLayout = itemView.findViewById(R.id.vhtns_correspondence_container)

        override fun bind(item: TransferModel) {
            val transferItem = item.transferItems[0]

            // The name is lowercased in the default locale, passed through joinWords, then every
            // hyphen gets a space on each side, so "x-y" ends as "x - y"; a null name leaves the
            // text empty.
            stopText.text = transferItem.name?.lowercase(Locale.getDefault())?.joinWords()?.replace("-", " - ")

            hourText.text = transferItem.hour
            // colorLine holds a color resource id that is resolved against the row's context
            // before tinting.
            stationBackground.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(itemView.context, transferItem.colorLine ?: 0)
            )

            // Old icons are cleared first; without this a recycled row would keep the previous
            // stop's icons and add new ones after them.
            correspondenceContainer.removeAllViews()
            // The correspondenceIcons view is passed only as the parent for layout params since
            // attachToRoot is false, and each icon is then added to the container itself; a null
            // list leaves the container empty.
            transferItem.typeCorrespondence?.forEach { correspondence ->
                val icon = LayoutInflater.from(itemView.context)
                    .inflate(
                        R.layout.correspondence_image,
                        correspondenceContainer.findViewById(R.id.correspondenceIcons),
                        false
                    )
                correspondenceContainer.addView(icon)
                icon.findViewById<AppCompatImageView>(R.id.correspondenceIcon).setImageResource(correspondence.iconRes)
            }
        }
    }

    /**
     * Binds the same way as StartStationViewHolder, but tints the end-station background view from
     * its own layout.
     */
    class EndStationViewHolder(
        itemView: View
    ) : TransferViewHolder(itemView) {

        private val stopText: MaterialTextView = itemView.findViewById(R.id.vhtns_stop_text)
        private val hourText: MaterialTextView = itemView.findViewById(R.id.vhtns_hour_text)
        private val stationBackground: View = itemView.findViewById(R.id.vhtns_inter_end_station_background)
        private val correspondenceContainer: LinearLayout = itemView.findViewById(R.id.vhtns_correspondence_container)

        override fun bind(item: TransferModel) {
            val transferItem = item.transferItems[0]

            stopText.text = transferItem.name?.lowercase(Locale.getDefault())?.joinWords()?.replace("-", " - ")
            hourText.text = transferItem.hour

            stationBackground.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(itemView.context, transferItem.colorLine ?: 0)
            )

            correspondenceContainer.removeAllViews()
            transferItem.typeCorrespondence?.forEach { correspondence ->
                val icon = LayoutInflater.from(itemView.context)
                    .inflate(
                        R.layout.correspondence_image,
                        correspondenceContainer.findViewById(R.id.correspondenceIcons),
                        false
                    )
                correspondenceContainer.addView(icon)
                icon.findViewById<AppCompatImageView>(R.id.correspondenceIcon).setImageResource(correspondence.iconRes)
            }

        }
    }

    /**
     * Shows a ride on one line: the line badge, mode icon, stop count, and a list of stops that
     * expands and collapses on tap.
     */
    class InterStationViewHolder(
        itemView: View
    ) : TransferViewHolder(itemView) {

        private val interBackground: View = itemView.findViewById(R.id.vhtns_inter_inter_station_background)


        /**
         * Each call turns the arrow a further 180 degrees and flips expandedStops between VISIBLE
         * and GONE, so two taps return both to how they looked.
         */
        private fun toggleExpanded(
            holder: InterStationViewHolder,
            view: View
        ) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.expandArrow)
                .setRotation(
                    holder.itemView.findViewById<AppCompatImageView>(R.id.expandArrow).rotation + 180
                )

            holder.itemView.findViewById<LinearLayout>(R.id.expandedStops).visibility =
                if (holder.itemView.findViewById<LinearLayout>(R.id.expandedStops).visibility == View.VISIBLE) View.GONE
                else View.VISIBLE
        }

        override fun bind(item: TransferModel) {

            // The whole row acts as the toggle; the listener is set again on each bind.
            itemView.setOnClickListener { view ->
                toggleExpanded(this, view)
            }

            // item.line must be non-null for this row type, since the !! uses below throw
            // otherwise.
            itemView.findViewById<MaterialTextView>(R.id.lineName).text = item.line?.displayName
            itemView.findViewById<MaterialTextView>(R.id.lineName).apply {
                ViewCompat.setBackgroundTintList(this,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(itemView.context, item.line!!.colorRes)
                    )
                )
            }

            // The end stop name is formatted the same way as the stop names: lowercased,
            // joinWords, spaced hyphens.
            itemView.findViewById<MaterialTextView>(R.id.endStopName).text =
                item.nameStopEndLine?.lowercase(Locale.getDefault())?.joinWords()?.replace("-", " - ")

            // Both the drawable and its tint come from the line's mode through TransportMode, so
            // the icon and its color always match.
            itemView.findViewById<AppCompatImageView>(R.id.modeIcon).apply {
                setImageDrawable(
                    ContextCompat.getDrawable(
                        itemView.context, TransportMode.iconRes(item.line!!.mode)
                    )
                )

                setColorFilter(
                    ContextCompat.getColor(itemView.context, TransportMode.colorRes(item.line!!.mode)),
                )
            }

            interBackground.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(itemView.context, item.line!!.colorRes)
            )

            // The count shown is transferItems.size + 1, so three items show 4 and the plural form
            // for 4 is chosen.
            itemView.findViewById<MaterialTextView>(R.id.stopsCount).text =
                itemView.context.resources.getQuantityString(
                    R.plurals.stops_count,
                    item.transferItems.size + 1,
                    (item.transferItems.size + 1).toString()
                )

            // Cleared before rebuilding so a recycled row doesn't show the previous ride's stops
            // as well.
            itemView.findViewById<LinearLayout>(R.id.expandedStops).removeAllViews()

            // One stop row is inflated for each transferItem, with expandedStops as its
            // layout-params parent, and appended in list order.
            item.transferItems.forEach { transferItem ->
                val intermediateStopsItem = LayoutInflater.from(itemView.context)
                    .inflate(
                        R.layout.vh_transfer_inter_schedule_stop,
                        itemView.findViewById(R.id.expandedStops),
                        false
                    )

                // Removes any children the stop layout declares itself, so only the icons added
                // below are shown.
                intermediateStopsItem.findViewById<LinearLayout>(R.id.correspondenceIcons).removeAllViews()

                transferItem.typeCorrespondence?.forEach { correspondence ->
                    val icon = LayoutInflater.from(itemView.context)
                        .inflate(
                            R.layout.correspondence_image,
                            intermediateStopsItem.findViewById(R.id.correspondenceIcons),
                            false
                        )
                    icon.findViewById<AppCompatImageView>(R.id.correspondenceIcon).setImageResource(correspondence.iconRes)
                    intermediateStopsItem.findViewById<LinearLayout>(R.id.correspondenceIcons).addView(icon)
                }

                // Each stop's line strip is tinted with the ride's line color so the stops read as
                // one continuous line.
                intermediateStopsItem.findViewById<View>(R.id.stopLineBackground).apply {
                    ViewCompat.setBackgroundTintList(this,
                        ColorStateList.valueOf(
                            ContextCompat.getColor(itemView.context, item.line!!.colorRes)
                        )
                    )
                }

                intermediateStopsItem.findViewById<MaterialTextView>(R.id.stopName).text =
                    transferItem.name?.lowercase(Locale.getDefault())?.joinWords()?.replace("-", " - ")

                // A null stopTime gives an empty time; otherwise the time is formatted with the
                // pattern from DateUtils.timePattern().
                transferItem.stopTime.apply {
                    if (this == null) {
                        intermediateStopsItem.findViewById<MaterialTextView>(R.id.stopTime).text = ""
                    } else {
                        intermediateStopsItem.findViewById<MaterialTextView>(R.id.stopTime).text = this.toString(
                            DateUtils.timePattern())
                    }
                }

                itemView.findViewById<LinearLayout>(R.id.expandedStops).addView(intermediateStopsItem)
            }
        }
    }
}
