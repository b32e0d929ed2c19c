/*
 * Lists transport modes, each row showing a tinted icon, a switch for the whole mode and, when the
 * mode has several lines, a nested LineAdapter list. Taps on the mode switch and on line switches
 * are forwarded unchanged to the constructor callbacks. This adapter writes no settings itself.
 * Switch states are computed from ChannelConfig on every bind.
 */
package notifications.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.helpers.TransportMode
import app.transit2.Line
import com.google.android.material.switchmaterial.SwitchMaterial
import eus.euskotren.app.R

class TransportAdapter(private val context: Context,
                       val onTransportModeClicked: (transport: TransportMode, checked: Boolean) -> Unit,
                       val onLineClicked: (line: Line, checked: Boolean) -> Unit) :
    RecyclerView.Adapter<TransportAdapter.TransportViewHolder>() {
    /**
     * Each pair holds a mode and its lines, and each pair becomes one row.
     */
    var transports: List<Pair<TransportMode, List<Line>>> = emptyList()

    override fun onBindViewHolder(holder: TransportViewHolder, position: Int) {
        holder.bind(transports[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransportViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_transport_mode_notification,parent,false)
        return TransportViewHolder(context,itemView)
    }

    override fun getItemCount(): Int {
        return transports.size
    }

    inner class TransportViewHolder(val context: Context, view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Built once per view holder on first use and reused across rebinds. Its line taps are
         * routed to the outer onLineClicked.
         */
        private val lineAdapter: LineAdapter by lazy {
            LineAdapter(context, ::onLineClickedViewHolder)
        }

        private fun onLineClickedViewHolder(line: Line, checked: Boolean) {
            onLineClicked.invoke(line,checked)
        }

        fun bind(transportLine: Pair<TransportMode, List<Line>>) {
            val transportIcon  = ContextCompat.getDrawable(itemView.context,TransportMode.iconRes(transportLine.first))
            val transportIconWrap = DrawableCompat.wrap(transportIcon!!)
            // Tints the wrapped icon with the color resource of the mode.
            DrawableCompat.setTint(transportIconWrap, ContextCompat.getColor(itemView.context,
                TransportMode.colorRes(transportLine.first)))
            itemView.findViewById<AppCompatImageView>(R.id.transportIcon).setImageDrawable(transportIconWrap)
            itemView.findViewById<SwitchMaterial>(R.id.transportSwitch).text = itemView.context.getString(TransportMode.titleRes(transportLine.first))
            // Checked only when every line of the mode is enabled. For an empty line list, all
            // returns true, so the switch shows as checked.
            itemView.findViewById<SwitchMaterial>(R.id.transportSwitch).isChecked = transportLine.second.all {
                ChannelConfig.isLineEnabled(it)
            }
            itemView.findViewById<SwitchMaterial>(R.id.transportSwitch).setOnClickListener {
                // Passes the state after the toggle, which is the state the user just chose.
                onTransportModeClicked.invoke(transportLine.first,itemView.findViewById<SwitchMaterial>(R.id.transportSwitch).isChecked)
            }
            // With one line or none, no nested list is shown. Clearing the adapter stops a
            // recycled row from keeping another mode's lines.
            if(transportLine.second.size > 1) {
                itemView.findViewById<RecyclerView>(R.id.lineRecycler).layoutManager = LinearLayoutManager(itemView.context)
                itemView.findViewById<RecyclerView>(R.id.lineRecycler).adapter = lineAdapter
                // Lines appear ordered by id, and the list is assigned after the adapter is
                // attached.
                lineAdapter.lines = transportLine.second.sortedBy { it.id }
            } else itemView.findViewById<RecyclerView>(R.id.lineRecycler).adapter = null

        }
    }
}
