/*
 * Binds a list of stops into rows of a caller-chosen layout, which must contain a stationNameText
 * view. setStations replaces the whole list and redraws every row.
 */
package app.stations.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import eus.euskotren.app.R
import app.transit2.StopDetail

/** A list of stops, each row of [layoutId] showing the stop's name; a tap gives the stop to [onClick]. */
class StationsAdapter(
    private val onClick: (StopDetail) -> Unit,
    private val layoutId: Int
) : RecyclerView.Adapter<StationsAdapter.StationViewHolder>() {

    /**
     * setStations copies the given elements into this list, so later changes to the caller's list
     * don't reach the adapter until it is passed again.
     */
    private val stations = mutableListOf<StopDetail>()

    fun setStations(value: MutableList<StopDetail>) {
        stations.clear()
        stations.addAll(value)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationViewHolder =
        StationViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: StationViewHolder, position: Int) {
        val station = stations[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.stationNameText).text = station.name
        // The listener is reset on every bind, so a recycled row reports its current stop.
        holder.itemView.setOnClickListener { onClick(station) }
    }

    override fun getItemCount(): Int = stations.size

    class StationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
