/*
 * Shows bus lines in a RecyclerView, one row per BusLineItem with its title and description. The
 * whole list sits in busLines, which getItemCount and onBindViewHolder read. Tapping a row passes
 * that line's url to the onLineClick lambda given at construction.
 */
package busLines

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.transit2.BusLineItem
import eus.euskotren.app.R

class BusLinesAdapter(private val onLineClick: (String) -> Unit) : RecyclerView.Adapter<BusLinesAdapter.BusLineViewHolder>() {

    /**
     * Positions handed to onBindViewHolder index straight into this list, so its size must match
     * what getItemCount last reported.
     */
    var busLines: List<BusLineItem> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BusLineViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_bus_line, parent, false)
        return BusLineViewHolder(view)
    }

    override fun onBindViewHolder(holder: BusLineViewHolder, position: Int) {
        holder.bind(busLines[position], onLineClick)
    }

    override fun getItemCount(): Int = busLines.size

    /**
     * Inner only for access to the adapter; bind gets the click lambda as a parameter, not from
     * the outer field.
     */
    inner class BusLineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(busLine: BusLineItem, onLineClick: (String) -> Unit) {

            itemView.findViewById<AppCompatTextView>(R.id.textBusLineName).text = busLine.title
            itemView.findViewById<AppCompatTextView>(R.id.textBusLineDescription).text = busLine.description

            // A listener is set on every bind and replaces the earlier one, so a recycled row
            // reports the url of the line now bound to it.
            itemView.findViewById<ConstraintLayout>(R.id.layoutBusLine).setOnClickListener {
                onLineClick(busLine.url) // Llamamos al lambda
            }
        }

    }
}
