/*
 * Renders each MapRow of a MapModel as one RecyclerView item: a station name on each side, up to
 * four line columns, and a connector view (the nexus) when two columns in the row point at the
 * same stop. onBindViewHolder gives each holder its row plus the rows above and below, because
 * line ends and markers depend on whether a line continues into the neighbouring rows. For each
 * column the holder picks a StartStationBinder or an EndStationBinder according to the adapter's
 * highlighted flag and hands it the holder itself. During one bind, the lineConnected flag and the
 * visibility already set on earlier containers carry state from column to column, so columns must
 * be laid out in index order.
 */
package app.linemap

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.helpers.LineColors
import app.helpers.TransportMode
import app.helpers.joinWords
import app.map.MapLineColumn
import app.map.MapModel
import app.map.MapRow
import app.transit2.StopDetail
import app.ui.binding.MapStationsCorrespondenceBinding
import com.google.android.material.textview.MaterialTextView
import eus.euskotren.app.R
import java.util.Locale

/**
 * onStationSelected is called with the row's start or end stop when the matching station label is
 * tapped.
 */
class MapRowAdapter(val onStationSelected: (StopDetail) -> Unit) : RecyclerView.Adapter<MapRowAdapter.MapRowHolder>() {
    /**
     * Starts as an empty MapModel, so getItemCount is whatever an empty model's mapRows size is
     * until setRows is called.
     */
    private var rows: MapModel = MapModel()
    /**
     * Chooses the binder for every line column: true uses EndStationBinder, false uses
     * StartStationBinder.
     */
    private var highlighted: Boolean = false

    /**
     * Replaces the whole model and rebinds every row. This also covers the fact that each row
     * reads its neighbours, so a change to one row can alter how the rows next to it are drawn.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setRows(mapModel: MapModel) {
        rows = mapModel
        notifyDataSetChanged()
    }

    fun getRows(): MapModel = rows

    /**
     * Holds one item view and redraws all of it on every bind, so nothing from a recycled row's
     * earlier stop survives: containers are emptied, click listeners are reset and constraints are
     * reapplied.
     */
    inner class MapRowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val binding = MapStationsCorrespondenceBinding.bind(itemView)
        /**
         * Set to true once an upper anchor has been applied in this row, and reset in bind before
         * the column loop. While it is true, updateLineLayout skips the lower-edge anchoring for
         * the rest of the row.
         */
        private var lineConnected: Boolean = false

        /**
         * Only two present stops with equal ids count as the same stop. A column with a null
         * stopDetail never matches, so firstLinePair treats it as different.
         */
        private fun sameStop(
            leftColumn: MapLineColumn,
            rightColumn: MapLineColumn
        ): Boolean {
            val leftStop = leftColumn.stopDetail
            val rightStop = rightColumn.stopDetail
            return leftStop != null && rightStop != null && leftStop.id == rightStop.id
        }

        /**
         * Scans pairs i < j in order and returns the first two non-null columns that are not the
         * same stop. Example: for stops [5, null, 5, 7], pair (0,2) is skipped as the same stop,
         * so (column 0, column 3) is returned. Returns null when no such pair exists.
         */
        private fun firstLinePair(current: MapRow): Pair<MapLineColumn, MapLineColumn>? {
            for (i in current.mapLineColumns.indices) {
                for (j in current.mapLineColumns.indices) {
                    if (j > i) {
                        val leftColumn = current.mapLineColumns[i]
                        val rightColumn = current.mapLineColumns[j]
                        if (leftColumn != null && rightColumn != null && !sameStop(
                                leftColumn,
                                rightColumn
                            )
                        ) {
                            return Pair(leftColumn, rightColumn)
                        }
                    }
                }
            }
            return null
        }

        /**
         * Maps a column index to its container. Indices outside 0..3 have no container and give
         * null.
         */
        private fun lineContainer(lineIndex: Int): FrameLayout? {
            return when (lineIndex) {
                0 -> binding.line1Container
                1 -> binding.line2Container
                2 -> binding.line3Container
                3 -> binding.line4Container
                else -> null
            }
        }

        /**
         * Counts the first line as hidden when it is either INVISIBLE or GONE. This reads the
         * state setLineContent left for index 0, which has already run because bind handles
         * columns in order.
         */
        private fun isFirstLineHidden(): Boolean {
            return binding.line1Container.visibility != View.VISIBLE
        }

        /**
         * A start marker goes to the bottom and an end marker to the top. The isUpperLine flag
         * picks the START or END variant, although constrainMarker only looks at top versus
         * bottom.
         */
        private fun anchorPosition(isStartMarker: Boolean, isUpperLine: Boolean): AnchorPosition {
            return if (isStartMarker) {
                if (isUpperLine) AnchorPosition.BOTTOM_START else AnchorPosition.BOTTOM_END
            } else {
                if (isUpperLine) AnchorPosition.TOP_START else AnchorPosition.TOP_END
            }
        }

        /**
         * Only the model's foundStop is coloured by its transport mode. Every other stop, and a
         * null stop, gets base_900.
         */
        private fun colorStationName(textView: MaterialTextView, stop: StopDetail?) {
            if (stop != null && rows.foundStop?.id == stop.id) {
                textView.setTextColor(ContextCompat.getColor(textView.context, TransportMode.colorRes(stop.mode)))
                return
            }
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.base_900))
        }

        /**
         * A stop is drawn as a terminal if any column in the row is a StartLine or EndLine step
         * for the same stop id. Terminals are always bold and upper case. Other stops are bold
         * only when they are the found stop, and are lower-cased before joinWords.
         */
        private fun styleStationText(
            textView: TextView,
            lineColumns: Array<MapLineColumn?>,
            stop: StopDetail
        ) {
            val terminalColumn = lineColumns.firstOrNull {
                it != null &&
                    (it.step == MapLineColumn.StopPosition.StartLine || it.step == MapLineColumn.StopPosition.EndLine) &&
                    it.stopDetail?.id == stop.id
            }
            val locale = Locale.getDefault()
            if (terminalColumn == null) {
                textView.typeface = if (rows.foundStop?.id == stop.id) {
                    ResourcesCompat.getFont(textView.context, R.font.bold)
                } else {
                    ResourcesCompat.getFont(textView.context, R.font.utility_pro)
                }
                // Hyphens are padded in both branches, so a name such as ABC-DEF is shown as ABC -
                // DEF when it is a terminal.
                textView.text =
                    stop.name.lowercase(locale).joinWords().replace("-", " - ")
            } else {
                textView.typeface = ResourcesCompat.getFont(textView.context, R.font.bold)
                textView.text = stop.name.uppercase(locale).replace("-", " - ")
            }
        }

        /**
         * Sends the column to one of two setups based on the adapter-wide highlighted flag, which
         * is read fresh on each bind.
         */
        private fun layoutLine(
            container: FrameLayout,
            stationColumn: MapLineColumn?,
            prevColumn: MapLineColumn?,
            nextColumn: MapLineColumn?,
            currentPair: Pair<MapLineColumn, MapLineColumn>?,
            previousPair: Pair<MapLineColumn, MapLineColumn>?,
            nextPair: Pair<MapLineColumn, MapLineColumn>?
        ) {
            if (highlighted) {
                setupLineSecondary(
                    container,
                    stationColumn,
                    prevColumn,
                    nextColumn,
                    currentPair,
                    previousPair,
                    nextPair
                )
            } else {
                setupLine(
                    container,
                    stationColumn,
                    prevColumn,
                    nextColumn,
                    currentPair,
                    previousPair,
                    nextPair
                )
            }
        }

        /**
         * Despite the name, this pins the view's START to the parent's START and clears its END
         * constraint.
         */
        private fun connectToTop(parent: ConstraintLayout, targetView: View) {
            applyConstraints(parent, targetView, parent.id, ConstraintSet.UNSET)
        }

        /**
         * Clears the view's START constraint and pins its END to the parent's END.
         */
        private fun connectToBottom(parent: ConstraintLayout, targetView: View) {
            applyConstraints(parent, targetView, ConstraintSet.UNSET, parent.id)
        }

        private fun setupLine(
            container: FrameLayout,
            stationColumn: MapLineColumn?,
            prevColumn: MapLineColumn?,
            nextColumn: MapLineColumn?,
            currentPair: Pair<MapLineColumn, MapLineColumn>?,
            previousPair: Pair<MapLineColumn, MapLineColumn>?,
            nextPair: Pair<MapLineColumn, MapLineColumn>?,
        ) {
            setLineContent(
                container,
                stationColumn,
                StartStationBinder(container, this, stationColumn, currentPair, prevColumn, nextColumn, previousPair, nextPair)
            )
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        private fun setupLineSecondary(
            container: FrameLayout,
            stationColumn: MapLineColumn?,
            prevColumn: MapLineColumn?,
            nextColumn: MapLineColumn?,
            currentPair: Pair<MapLineColumn, MapLineColumn>?,
            previousPair: Pair<MapLineColumn, MapLineColumn>?,
            nextPair: Pair<MapLineColumn, MapLineColumn>?,
        ) {
            setLineContent(
                container,
                stationColumn,
                EndStationBinder(container, this, stationColumn, currentPair, prevColumn, nextColumn, previousPair, nextPair)
            )
        }

        private fun setLineContent(
            container: FrameLayout,
            stationColumn: MapLineColumn?,
            initializer: (MapLineColumn) -> Unit
        ) {
            // Containers are reused by recycled holders, so old line views are removed before
            // anything new is added.
            container.removeAllViews()
            if (stationColumn != null) {
                container.visibility = View.VISIBLE
                initializer(stationColumn)
                return
            }
            if (container == binding.line1Container || container == binding.line4Container) {
                container.visibility = View.GONE
                if (container == binding.line4Container && binding.line3Container.visibility == View.INVISIBLE) {
                    binding.line3Container.visibility = View.GONE
                }
                return
            }
            if (container == binding.line2Container && binding.line1Container.visibility == View.GONE) {
                container.visibility = View.GONE
                return
            }
            container.visibility = View.INVISIBLE
        }

        /**
         * Returns the indices of the first and last non-null columns, or -1 for both when every
         * column is null.
         */
        private fun findLineBounds(mapLineColumns: List<MapLineColumn?>): Pair<Int, Int> {
            val firstIndex = mapLineColumns.indexOfFirst { it != null }
            val lastIndex = mapLineColumns.indexOfLast { it != null }
            return Pair(firstIndex, lastIndex)
        }

        /**
         * Hides the nexus and shows it again if any two columns share a stop. Every matching pair
         * calls connectNexus, but the result depends only on the row's outer bounds, so repeated
         * calls give the same constraints.
         */
        private fun updateNexus(
            current: MapRow
        ) {
            hideNexus()
            for (firstIndex in current.mapLineColumns.indices) {
                for (lastIndex in current.mapLineColumns.indices) {
                    if (lastIndex > firstIndex) {
                        val firstLine = current.mapLineColumns[firstIndex]
                        val lastLine = current.mapLineColumns[lastIndex]
                        if (firstLine != null && lastLine != null && sameStop(firstLine, lastLine)) {
                            connectNexus(current)
                        }
                    }
                }
            }
        }

        /**
         * The left container is emptied before it is filled. When the stop has correspondences,
         * one icon is inflated for each of them. Otherwise a single night icon is shown if the
         * stop has a special-schedule line, and with neither the container is GONE.
         */
        private fun bindLeftStation(current: MapRow) {
            binding.leftContainer.removeAllViews()
            val leftStop = current.startStop
            if (leftStop != null) {
                // The listener is set again on every bind so a recycled label always reports this
                // row's stop.
                binding.leftStation.setOnClickListener { view -> onLeftStationClick(leftStop, view) }
                styleStationText(binding.leftStation, current.mapLineColumns, leftStop)
                colorStationName(binding.leftStation, leftStop)
                if (leftStop.typeCorrespondence.isNotEmpty()) {
                    for (correspondence in leftStop.typeCorrespondence) {
                            val correspondenceView = LayoutInflater.from(itemView.context)
                                .inflate(
                                    R.layout.correspondence_image,
                                    binding.leftContainer,
                                    false
                                )
                            binding.leftContainer.addView(correspondenceView)
                            correspondenceView.findViewById<AppCompatImageView>(R.id.correspondenceIcon)
                                .setImageResource(correspondence.iconRes)
                    }
                    binding.leftContainer.visibility = View.VISIBLE
                } else {
                    val specialSchedulesLine = leftStop.lineWithSpecialSchedule
                    if (specialSchedulesLine != null) {
                        // The line value is converted to Int and back to a string to build the
                        // LineColors key. The first colour of the pair tints the icon background.
                        val id = specialSchedulesLine.toInt()
                        binding.leftContainer.visibility = View.VISIBLE
                        val view = LayoutInflater.from(itemView.context).inflate(R.layout.correspondence_image, binding.leftContainer, false)
                        binding.leftContainer.addView(view)
                        view.findViewById<AppCompatImageView>(R.id.correspondenceIcon).setImageResource(R.drawable.ic_night)
                        view.findViewById<AppCompatImageView>(R.id.correspondenceIcon).backgroundTintList =
                            ColorStateList.valueOf(ContextCompat.getColor(itemView.context, LineColors.colors[id.toString()]?.first ?: 0))
                    } else {
                        binding.leftContainer.visibility = View.GONE
                        binding.leftContainer.removeAllViews()
                    }
                }
            } else {
                // With no start stop, the label is cleared and its listener removed, so tapping a
                // recycled row does nothing.
                binding.leftStation.text = ""
                binding.leftStation.setOnClickListener(null)
            }
        }

        private fun onLeftStationClick(leftStop: StopDetail, view: View) {
            this@MapRowAdapter.onStationSelected(leftStop)
        }

        /**
         * Unlike the left side, the container is reset to GONE up front, so it becomes VISIBLE
         * only when correspondence or night icons are actually added.
         */
        private fun bindRightStation(current: MapRow) {
            binding.rightContainer.removeAllViews()
            binding.rightContainer.visibility = View.GONE
            val rightStop = current.endStop
            if (rightStop != null) {
                binding.rightStation.setOnClickListener { view -> onRightStationClick(rightStop, view) }
                styleStationText(binding.rightStation, current.mapLineColumns, rightStop)
                colorStationName(binding.rightStation, rightStop)
                if (rightStop.typeCorrespondence.isNotEmpty()) {
                    for (correspondence in rightStop.typeCorrespondence) {
                            val correspondenceView = LayoutInflater.from(itemView.context)
                                .inflate(
                                    R.layout.correspondence_image,
                                    binding.rightContainer,
                                    false
                                )
                            binding.rightContainer.addView(correspondenceView)
                            correspondenceView.findViewById<AppCompatImageView>(R.id.correspondenceIcon)
                                .setImageResource(correspondence.iconRes)
                    }
                    binding.rightContainer.visibility = View.VISIBLE
                } else {
                    val specialScheduleLine = rightStop.lineWithSpecialSchedule
                    if (specialScheduleLine != null) {
                        val id = specialScheduleLine.toInt()
                        val view = LayoutInflater.from(itemView.context).inflate(R.layout.correspondence_image, binding.rightContainer, false)
                        binding.rightContainer.addView(view)
                        view.findViewById<AppCompatImageView>(R.id.correspondenceIcon).setImageResource(R.drawable.ic_night)
                        view.findViewById<AppCompatImageView>(R.id.correspondenceIcon).backgroundTintList =
                            ColorStateList.valueOf(ContextCompat.getColor(itemView.context, LineColors.colors[id.toString()]?.first ?: 0))
                        binding.rightContainer.visibility = View.VISIBLE
                    }
                }
            } else {
                // With no end stop, the text and listener are cleared and the icon area stays
                // hidden.
                binding.rightStation.text = ""
                binding.rightStation.setOnClickListener(null)
                binding.rightContainer.visibility = View.GONE
            }
        }

        private fun onRightStationClick(rightStop: StopDetail, view: View) {
            this@MapRowAdapter.onStationSelected(rightStop)
        }

        /**
         * Anchors one drawn line against the row's edge column (the first or second column of the
         * line pair). It then places at most one marker: a top marker when the line differs from
         * the previous row's edge, otherwise a bottom marker when it differs from the next row's
         * edge.
         */
        private fun updateLineAnchors(
            mapBinding: ViewBinding?,
            constraintLayout: ConstraintLayout,
            line: View,
            marker: View,
            station: MapLineColumn,
            previousColumn: MapLineColumn?,
            nextColumn: MapLineColumn?,
            currentEdge: MapLineColumn,
            previousEdge: MapLineColumn?,
            nextEdge: MapLineColumn?,
            isUpper: Boolean
        ) {
            // Only the column whose line matches the edge column's line is anchored. Every other
            // column returns here without changing any constraint.
            if (station.line.id != currentEdge.line.id) return

            // Only an upper anchor sets lineConnected. That stops updateLineLayout from also
            // applying a lower anchor for later columns in the same row.
            if (isUpper) {
                lineConnected = true
                connectToTop(constraintLayout, line)
            } else {
                connectToBottom(constraintLayout, line)
            }
            // Lines are compared by line id. Two null sides count as equal, so a missing neighbour
            // row on both sides adds no marker. A null column against a present edge counts as
            // different.
            if (hasDifferentColor(previousColumn, previousEdge)) {
                placeMarker(mapBinding, marker, anchorPosition(false, isUpper))
            } else if (hasDifferentColor(nextColumn, nextEdge)) {
                placeMarker(mapBinding, marker, anchorPosition(true, isUpper))
            }
        }

        private fun placeMarker(mapBinding: ViewBinding?, marker: View, position: AnchorPosition) {
            if (mapBinding != null) {
                marker.visibility = View.VISIBLE
                constrainMarker(mapBinding, marker, position)
            }
        }

        /**
         * Stretches the nexus from the START of the first occupied container to the END of the
         * last one. It is only reached when two columns are present, so both bounds are real
         * indices.
         */
        private fun connectNexus(current: MapRow) {
            val bounds = findLineBounds(current.mapLineColumns.toList())
            val constraintLayout = binding.container
            val stationNexus = binding.stationNexusContainer
            // This non-null assertion holds only while the bounds fall within 0..3.
            val startContainer = lineContainer(bounds.first)!!.id
            val endContainer = lineContainer(bounds.second)!!.id

            applyConstraints(constraintLayout, stationNexus, startContainer, endContainer)
            binding.stationNexusContainer.visibility = View.VISIBLE
        }

        private fun hideNexus() {
            binding.stationNexusContainer.visibility = View.GONE
        }

        /**
         * Clones the layout's current constraints so other views keep theirs. A side passed as
         * UNSET has its constraint cleared instead of connected.
         */
        private fun applyConstraints(
            constraintLayout: ConstraintLayout,
            targetView: View,
            leftId: Int,
            rightId: Int
        ) {
            val constraintSet = ConstraintSet().apply {
                clone(constraintLayout)
                if (leftId != ConstraintSet.UNSET) {
                    connect(targetView.id, ConstraintSet.START, leftId, ConstraintSet.START, 0)
                } else {
                    clear(targetView.id, ConstraintSet.START)
                }
                if (rightId != ConstraintSet.UNSET) {
                    connect(targetView.id, ConstraintSet.END, rightId, ConstraintSet.END, 0)
                } else {
                    clear(targetView.id, ConstraintSet.END)
                }
            }
            constraintSet.applyTo(constraintLayout)
        }

        /**
         * Pins the marker to the top or bottom of the binding root and clears the opposite side.
         * The START and END variants of a position are handled identically here.
         */
        private fun constrainMarker(mapBinding: ViewBinding, marker: View, position: AnchorPosition) {
            val constraintSet = ConstraintSet().apply {
                val root = mapBinding.root as ConstraintLayout
                clone(root)
                val targetId = marker.id
                if (position == AnchorPosition.TOP_START || position == AnchorPosition.TOP_END) {
                    connect(targetId, ConstraintSet.TOP, mapBinding.root.id, ConstraintSet.TOP, 0)
                    clear(targetId, ConstraintSet.BOTTOM)
                } else if (position == AnchorPosition.BOTTOM_START || position == AnchorPosition.BOTTOM_END) {
                    connect(targetId, ConstraintSet.BOTTOM, mapBinding.root.id, ConstraintSet.BOTTOM, 0)
                    clear(targetId, ConstraintSet.TOP)
                }
                applyTo(root)
            }
        }

        fun bind(current: MapRow, previous: MapRow?, next: MapRow?) {
            bindLeftStation(current)
            bindRightStation(current)

            val currentLinePair = firstLinePair(current)
            val previousLinePair = previous?.let { firstLinePair(it) }
            val nextLinePair = next?.let { firstLinePair(it) }

            updateNexus(current)

            lineConnected = false
            for (index in current.mapLineColumns.indices) {
                val stationColumn = current.mapLineColumns[index]
                // Neighbour rows are read at the same index, so they must have at least as many
                // columns as this row. The when below ignores columns after index 3.
                val previousColumn = previous?.mapLineColumns?.get(index)
                val nextColumn = next?.mapLineColumns?.get(index)
                when (index) {
                    0 -> layoutLine(
                        container = binding.line1Container,
                        stationColumn = stationColumn,
                        prevColumn = previousColumn,
                        nextColumn = nextColumn,
                        currentPair = currentLinePair,
                        previousPair = previousLinePair,
                        nextPair = nextLinePair
                    )

                    1 -> layoutLine(
                        container = binding.line2Container,
                        stationColumn = stationColumn,
                        prevColumn = previousColumn,
                        nextColumn = nextColumn,
                        currentPair = currentLinePair,
                        previousPair = previousLinePair,
                        nextPair = nextLinePair
                    )

                    2 -> layoutLine(
                        container = binding.line3Container,
                        stationColumn = stationColumn,
                        prevColumn = previousColumn,
                        nextColumn = nextColumn,
                        currentPair = currentLinePair,
                        previousPair = previousLinePair,
                        nextPair = nextLinePair
                    )

                    3 -> layoutLine(
                        container = binding.line4Container,
                        stationColumn = stationColumn,
                        prevColumn = previousColumn,
                        nextColumn = nextColumn,
                        currentPair = currentLinePair,
                        previousPair = previousLinePair,
                        nextPair = nextLinePair
                    )

                }
            }
        }

        // Called by the line binders to anchor the drawn line and its marker inside the row.
        internal fun updateLineLayout(
            mapBinding: ViewBinding?,
            container: FrameLayout,
            line: View,
            marker: View,
            stationColumn: MapLineColumn,
            previousColumn: MapLineColumn?,
            nextColumn: MapLineColumn?,
            currentPair: Pair<MapLineColumn, MapLineColumn>,
            previousPair: Pair<MapLineColumn, MapLineColumn>?,
            nextPair: Pair<MapLineColumn, MapLineColumn>?
        ) {
            // A null binding ends the call here. A non-null binding must have a ConstraintLayout
            // root, or the cast throws.
            val constraintLayout = mapBinding?.root as ConstraintLayout?
            if (constraintLayout == null) return

            if (isFirstLineHidden() && container == binding.line2Container) {
                updateLineAnchors(
                    mapBinding,
                    constraintLayout,
                    line,
                    marker,
                    stationColumn,
                    previousColumn,
                    nextColumn,
                    currentPair.first,
                    previousPair?.first,
                    nextPair?.first,
                    isUpper = true
                )
            } else if (!lineConnected) {
                // Otherwise the column is anchored against the second column of each pair as the
                // lower edge, until an upper anchor in this row has set lineConnected.
                updateLineAnchors(
                    mapBinding,
                    constraintLayout,
                    line,
                    marker,
                    stationColumn,
                    previousColumn,
                    nextColumn,
                    currentPair.second,
                    previousPair?.second,
                    nextPair?.second,
                    isUpper = false
                )
            }
        }
    }

    /**
     * Compares line ids rather than colours, and treats null on both sides as equal.
     */
    private fun hasDifferentColor(first: MapLineColumn?, second: MapLineColumn?): Boolean {
        return first?.line?.id != second?.line?.id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MapRowHolder {
        val itemView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.vholder_map_stations, parent, false)
        return MapRowHolder(itemView)
    }

    /**
     * Row 0 has no previous row and the last row has no next row. Example: with 3 rows, position 2
     * binds rows 1 and 2 with a null next row.
     */
    override fun onBindViewHolder(holder: MapRowHolder, position: Int) {
        val stationMapRows = rows.mapRows
        val currentRow = stationMapRows[position]
        val previousRow = if (position > 0) stationMapRows[position - 1] else null
        val nextRow = if (stationMapRows.size > position + 1) stationMapRows[position + 1] else null
        holder.bind(currentRow, previousRow, nextRow)
    }

    override fun getItemCount(): Int = rows.mapRows.size

    /**
     * Reports the flag that decides which binder bind uses.
     */
    fun isHighlighted(): Boolean = highlighted

    /**
     * Only stores the flag and does not refresh anything itself, so it takes effect on the next
     * bind of each row.
     */
    fun setHighlighted(highlighted: Boolean) {
        this.highlighted = highlighted
    }
}
