/*
 * Shows one row per Line with a switch whose checked state comes from ChannelConfig's stored
 * settings. Taps are not persisted here. The switch's new state is handed to onLineClicked, and
 * the caller decides what to store.
 */
package notifications.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.helpers.UiHelper
import app.transit2.Line
import com.google.android.material.switchmaterial.SwitchMaterial
import eus.euskotren.app.R

class LineAdapter(private val context: Context, val onLineClicked: (line: Line, checked: Boolean) -> Unit) :
    RecyclerView.Adapter<LineAdapter.LineViewHolder>() {
    /**
     * Replaced by TransportAdapter with the lines of one mode, and empty until then.
     */
    var lines: List<Line> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_transport_line_notification,parent,false)
        return LineViewHolder(context,itemView)
    }

    override fun onBindViewHolder(holder: LineViewHolder, position: Int) {
        holder.bind(lines[position])
    }

    override fun getItemCount(): Int {
        return lines.size
    }

    inner class LineViewHolder(private val context: Context, view: View) : RecyclerView.ViewHolder(view) {
        fun bind(line: Line) {
            UiHelper.bindLineBackground(itemView.context,itemView.findViewById<AppCompatTextView>(R.id.transportLineText),line)
            itemView.findViewById<SwitchMaterial>(R.id.lineSwitch).text = line.displayName
            // Read from Preferences on every bind, so a recycled row shows the stored state for
            // its new line rather than for the previous one.
            itemView.findViewById<SwitchMaterial>(R.id.lineSwitch).isChecked = ChannelConfig.isLineEnabled(line)
            itemView.findViewById<SwitchMaterial>(R.id.lineSwitch).setOnClickListener {
                // Runs after the switch has toggled, so isChecked is the state the user just
                // chose.
                onLineClicked.invoke(line, itemView.findViewById<SwitchMaterial>(R.id.lineSwitch).isChecked)
            }
        }

    }
}
