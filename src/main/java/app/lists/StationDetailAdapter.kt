/*
 * Shows next departures as rows with a destination, a time and, when a transport mode is set, a
 * tinted mode icon. setDepartures and the mode setter both redraw every row. The limited flag caps
 * the list to its first two departures, and an optional click handler receives the tapped
 * departure.
 */
package app.lists

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.helpers.DateUtils
import app.helpers.TransportMode
import app.helpers.setTextWithDescription
import app.transit.NextDeparture
import eus.euskotren.app.R
import org.joda.time.DateTimeZone

class StationDetailAdapter(
    private val limited: Boolean = true,
    private val onItemClick: ((NextDeparture) -> Unit)? = null
) : RecyclerView.Adapter<StationDetailAdapter.RemainingTimeViewHolder>() {

    private val departures: MutableList<NextDeparture> = mutableListOf()
    /**
     * Changing the mode redraws every row, since each bind reads it to pick the icon and colors.
     */
    var mode: TransportMode? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setDepartures(value: List<NextDeparture>) {
        departures.clear()
        departures.addAll(value)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // With limited on, 5 departures give 2 rows and 1 gives 1 row; with it off all 5 show. An
        // empty list gives 0 rows either way.
        return if (departures.size > 0 && limited) minOf(departures.size, 2) else departures.size
    }

    override fun onBindViewHolder(holder: RemainingTimeViewHolder, position: Int) {
        holder.bind(departures[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RemainingTimeViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.vholder_remaining_time, parent, false)
        return RemainingTimeViewHolder(itemView)
    }

    inner class RemainingTimeViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        fun bind(nextDeparture: NextDeparture) {
            itemView.findViewById<AppCompatTextView>(R.id.hrt_stop_name_text)
                .setTextWithDescription(nextDeparture.destination)
            // A remaining time whose hour, read in UTC, is zero is formatted with
            // remainingTimeFormat, for example twelve minutes left; from one hour up, for example
            // 1:05 left, the row shows the departure's clock time instead, or empty text when
            // departureDate is null.
            val remainingTimeStr = if (nextDeparture.timeRemaining.toDateTime(DateTimeZone.UTC).hourOfDay == 0) {
                nextDeparture.timeRemaining.toString(
                    DateUtils.remainingTimeFormat(nextDeparture.timeRemaining)
                )
            } else {
                nextDeparture.departureDate?.toString(DateUtils.timePattern()) ?: ""
            }
            itemView.findViewById<AppCompatTextView>(R.id.hrt_time_text).text = remainingTimeStr
            mode?.let {
                itemView.findViewById<AppCompatImageView>(R.id.hrt_mode_image).visibility = View.VISIBLE
                itemView.findViewById<AppCompatImageView>(R.id.hrt_mode_image).setImageDrawable(
                    ContextCompat.getDrawable(itemView.context, TransportMode.iconRes(it))
                )
                itemView.findViewById<AppCompatImageView>(R.id.hrt_mode_image)
                    .setColorFilter(ContextCompat.getColor(itemView.context, TransportMode.colorRes(it)))
                itemView.findViewById<AppCompatTextView>(R.id.hrt_time_text).setTextColor(
                    ContextCompat.getColor(itemView.context, TransportMode.colorRes(it))
                )
            }
            // The listener is set on every bind so it captures this row's current departure;
            // without a handler a tap does nothing.
            itemView.setOnClickListener {
                onItemClick?.invoke(nextDeparture)
            }
        }
    }
}
