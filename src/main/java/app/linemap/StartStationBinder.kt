/*
 * Renders one line column of a map row, like EndStationBinder but with the end layouts swapped:
 * StartLine gets the start-station layout with the line name, MiddleLine the inter-station layout
 * and EndLine the stop-station layout. Each branch tints its views with the line's color and
 * returns the differ and background views found by id. Any other step inflates nothing and yields
 * a pair of nulls, so the call returns without touching layout instead of throwing. When the
 * views, station column and current pair are all present, everything is forwarded to
 * holder.updateLineLayout.
 */
package app.linemap

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import app.ui.binding.MapStationsInterLinesBinding
import app.ui.binding.MapStationsStartLinesBinding
import app.ui.binding.MapStationsStopLinesBinding
import eus.euskotren.app.R
import app.map.MapLineColumn
import app.linemap.MapRowAdapter.MapRowHolder

/**
 * The constructor values do not depend on the column passed to invoke; together with the views
 * that are found, they decide whether updateLineLayout runs.
 */
internal class StartStationBinder(private val layout: FrameLayout,
                         private val holder: MapRowHolder,
                         private val stationColumn: MapLineColumn?,
                         private val currentPair: Pair<MapLineColumn, MapLineColumn>?,
                         private val previousColumn: MapLineColumn?,
                         private val nextColumn: MapLineColumn?,
                         private val previousPair: Pair<MapLineColumn, MapLineColumn>?,
                         private val nextPair: Pair<MapLineColumn, MapLineColumn>?
): (MapLineColumn) -> Unit {

    override fun invoke(lineColumn: MapLineColumn) {
        // Only the else branch leaves this null, and that branch also makes both views of the pair
        // null.
        val binding: ViewBinding?
        val markerAndLine = when (lineColumn.step) {
            // For example, a column whose step is StartLine shows its line name here, while
            // EndStationBinder shows the name for EndLine instead.
            MapLineColumn.StopPosition.StartLine -> {
                // inflate the start station binding into layout
                val mapStationsStartLinesBinding = MapStationsStartLinesBinding.inflate(
                    LayoutInflater.from(layout.context), layout, true)
                binding = mapStationsStartLinesBinding

                // set line view name
                mapStationsStartLinesBinding.line.text = lineColumn.line.displayName

                // set line view colors
                mapStationsStartLinesBinding.lineView.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(holder.itemView.context,
                        lineColumn.line.colorRes))
                mapStationsStartLinesBinding.startStationBackground.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(holder.itemView.context,
                        lineColumn.line.colorRes))
                mapStationsStartLinesBinding.startStationDiffer.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(holder.itemView.context,
                        lineColumn.line.colorRes))

                // return binding items to bind lines later
                mapStationsStartLinesBinding.root.findViewById<View?>(R.id.vhms_start_station_differ) to
                        mapStationsStartLinesBinding.root.findViewById<View?>(R.id.vhms_inter_start_station_background)
            }
            MapLineColumn.StopPosition.MiddleLine -> {
                // inflate the inter station binding into layout
                val mapStationsInterLinesBinding = MapStationsInterLinesBinding.inflate(
                    LayoutInflater.from(layout.context), layout, true)
                binding = mapStationsInterLinesBinding

                // set line view colors
                mapStationsInterLinesBinding.interStationBackground.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(holder.itemView.context,
                        lineColumn.line.colorRes))
                mapStationsInterLinesBinding.interStationDiffer.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(holder.itemView.context,
                        lineColumn.line.colorRes))

                // return binding items to bind lines later
                mapStationsInterLinesBinding.root.findViewById<View?>(R.id.vhms_inter_station_differ) to
                        mapStationsInterLinesBinding.root.findViewById<View?>(R.id.vhms_inter_station_background)
            }
            // EndLine closes the line with the stop-station layout, which has no name label.
            MapLineColumn.StopPosition.EndLine -> {
                // inflate the stop station binding into layout
                val mapStationsStopLinesBinding = MapStationsStopLinesBinding.inflate(
                    LayoutInflater.from(layout.context), layout, true)
                binding = mapStationsStopLinesBinding

                // set line view colors
                mapStationsStopLinesBinding.endStationBackground.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(holder.itemView.context,
                        lineColumn.line.colorRes))
                mapStationsStopLinesBinding.stopStationDiffer.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(holder.itemView.context,
                        lineColumn.line.colorRes))

                // return binding items to bind lines later
                mapStationsStopLinesBinding.root.findViewById<View?>(R.id.vhms_stop_station_differ) to
                        mapStationsStopLinesBinding.root.findViewById<View?>(R.id.vhms_inter_end_station_background)
            }
            else -> {
                // No view is added, and the null pair below makes the apply block skip, so
                // binding!! is never reached while binding is null.
                binding = null
                null to null
            }
        }
        // If findViewById found no background view, no line layout update happens.
        markerAndLine.second?.apply {
            // A missing marker view, station column or current pair also skips the update; the
            // neighbour columns and pairs are forwarded even when null.
            if (stationColumn != null && currentPair != null && markerAndLine.first != null) {
                holder.updateLineLayout(
                    binding!!,
                    layout,
                    this,
                    markerAndLine.first!!,
                    stationColumn,
                    previousColumn,
                    nextColumn,
                    currentPair,
                    previousPair,
                    nextPair
                )
            }
        }
    }

}
