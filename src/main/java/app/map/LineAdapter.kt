/*
 * Shows a list of transit lines in a RecyclerView, with one inflated row per line. setLines
 * replaces the whole backing list and redraws every row. onBindViewHolder gives each row its line
 * and the shared click callback, which receives the line that was tapped.
 */
package app.map

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.helpers.TransportMode
import app.helpers.UiHelper
import app.transit2.Line
import eus.euskotren.app.R

class LineAdapter(val context: Context, private val clickListener: (Line) -> Unit) : RecyclerView.Adapter<LineAdapter.LineViewHolder>() {
    /**
     * setLines copies the given elements into this list, so later changes to the caller's list do
     * not appear until setLines is called again.
     */
    private val lines = mutableListOf<Line>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.vholder_line, parent, false)
        return LineViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: LineViewHolder, position: Int) {
        holder.bind(lines[position], clickListener)
    }

    override fun getItemCount(): Int = lines.size

    inner class LineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each bind looks up the views again and overwrites the bullet, name, icon, tint and click
         * listener. A recycled row therefore keeps nothing from the line it showed before.
         */
        fun bind(line: Line, clickListener: (Line) -> Unit) {
            val lineBullet = itemView.findViewById<AppCompatTextView>(R.id.vhl_line_code_text)
            UiHelper.bindLineBackground(context, lineBullet, line)
            itemView.findViewById<AppCompatTextView>(R.id.vhl_line_name_text).text = line.name
            itemView.findViewById<AppCompatImageView>(R.id.vhl_line_mode_image).apply {
                // The icon and its tint color both come from the same line mode, so a row's image
                // always matches its mode.
                setImageDrawable(ContextCompat.getDrawable(itemView.context, TransportMode.iconRes(line.mode)))
                setColorFilter(ContextCompat.getColor(itemView.context, TransportMode.colorRes(line.mode)))
            }

            itemView.setOnClickListener { clickListener(line) }
        }
    }

    fun setLines(value: List<Line>) {
        // The list is cleared, refilled and then notified once, so every row is rebound without
        // per-item change animations.
        lines.clear()
        lines.addAll(value)
        notifyDataSetChanged()
    }
}
