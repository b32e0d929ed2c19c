/*
 * Builds a schematic transit map as rows of up to four line columns, one row per stop. The
 * companion builders pick lines by code in a fixed order and turn each line into its own MapModel,
 * with each stop's column at index 0. They then merge these models: the first is the base, and
 * each later one is spliced in at the first stop it shares with the base. While splicing, lines
 * still running are carried down into the following rows. MapRow derives a row's stops and
 * branching from its columns, and indexOfStop then looks up a stop's row.
 */
package app.map

import app.helpers.addNonNull
import app.transit2.Line
import app.transit2.StopDetail

data class MapModel(
	var mapRows: List<MapRow> = ArrayList(),
){
	private var stopIndex = -1
	/**
	 * Set only on a match, so after a miss it still holds the stop from an earlier successful
	 * search.
	 */
	var foundStop: StopDetail? = null
		private set

	/**
	 * Compares ids against the first, then the second stop a row reports; returns the first
	 * matching row index or -1.
	 */
	fun indexOfStop(stopDetail: StopDetail): Int {
		stopIndex = mapRows.indexOfFirst { row ->
			val (first, second) = row.stops
			when {
				first?.id == stopDetail.id -> {
					foundStop = first
					true
				}
				second != null -> {
					if(second.id == stopDetail.id){
						foundStop = second
						true
					}else{
						false
					}
				}
				else -> false
			}
		}
		return stopIndex
	}

	companion object {
		/**
		 * Base rows are the outer loop, so the earliest base row wins; stops match first-to-first
		 * or second-to-second, never across. Returns null when nothing is shared.
		 */
		private fun findCommonStopIndices(
			baseRows: List<MapRow>,
			insertRows: List<MapRow>,
		): Pair<Int, Int>? {
			baseRows.forEachIndexed { baseIndex, baseRow ->
				insertRows.forEachIndexed { insertIndex, insertRow ->
					val (first, second) = baseRow.stops
					val (firstOther, secondOther) = insertRow.stops

					// 1.1 — first = first
					if(first != null && firstOther != null) {
						if(first.id == firstOther.id)
							return Pair(baseIndex, insertIndex)
					}
					// 1.2 — second = second
					if(second != null && secondOther != null) {
						if(second.id == secondOther.id)
							return Pair(baseIndex, insertIndex)
					}
				}
			}
			return null
		}

		/**
		 * baseColumns belong to the row above and insertColumns to the target row. An empty target
		 * inherits the row above minus ended lines; otherwise its empty slots are filled in place.
		 * A column of the same line is replaced.
		 */
		private fun insertMapLineColumn(
			baseColumns: Array<MapLineColumn?>,
			colToInsert: MapLineColumn,
			insertColumns: Array<MapLineColumn?>,
		): Array<MapLineColumn?> {
			var columns = when {
				insertColumns.isAllNull() -> baseColumns.copyOf().clearEndColumns()
				else -> insertColumns.mergeLineColumns(baseColumns)
			}
			// replace if exists
			columns.forEachIndexed { columnIndex, lineColumn ->
				if(lineColumn?.line?.id == colToInsert.line.id){
					columns[columnIndex] = colToInsert
					return columns
				}
			}
			// assign new param
			val lastNull = columns.indices.lastOrNull { columns[it] == null } ?: 0
			val lastNotNull = columns.indices.lastOrNull { columns[it] != null } ?: 0

			when {
				lastNotNull > lastNull -> columns[lastNull] = colToInsert
				else -> columns[lastNotNull + 1] = colToInsert
			}
			return columns
		}

		private fun List<MapRow>.lastRowColumns(): Array<MapLineColumn?> =
			if(isNotEmpty())
				get(lastIndex).mapLineColumns
			else arrayOfNulls(4)

		/**
		 * Indices out of range, negative ones included, give a fresh empty row, so a spliced line
		 * can extend above or below the base rows.
		 */
		private fun List<MapRow>.at(index: Int): MapRow = when {
			index < size && index >= 0 -> get(index)
			else -> MapRow()
		}

		private fun Array<*>.isAllNull(): Boolean = all { it == null }

		fun buildTrModel(
			linesAndStops: List<Pair<Line, List<StopDetail>>>,
		): MapModel {
			val lines = mutableListOf<Pair<Line, List<StopDetail>>>()
			listOf("TR").forEach { code ->
				lines.addNonNull(linesAndStops.firstOrNull { it.first.code == code })
			}
			return buildModels(lines).mergeModels()
		}

		fun buildFeModel(
			linesAndStops: List<Pair<Line, List<StopDetail>>>,
		): MapModel {
			val lines = mutableListOf<Pair<Line, List<StopDetail>>>()
			listOf("FE").forEach { code ->
				lines.addNonNull(linesAndStops.firstOrNull { it.first.code == code })
			}
			return buildModels(lines).mergeModels()
		}

		fun buildE3Model(
			linesAndStops: List<Pair<Line, List<StopDetail>>>,
		): MapModel {
			val lines = mutableListOf<Pair<Line, List<StopDetail>>>()

			// List order is merge order: E3 becomes the base the rest are spliced onto.
			listOf("E3", "L3", "E1", "E4", "E2", "E5").forEach { code ->
				lines.addNonNull(linesAndStops.firstOrNull { it.first.code == code })
			}
			linesAndStops.firstOrNull { it.first.code == "E3A" }?.let {
				val e3aStops = it.second.toList()
				// Puts E3A second so it merges right after the base; add(1, …) throws
				// IndexOutOfBoundsException if no earlier code matched.
				lines.add(1, Pair(it.first, e3aStops))
			}
			val nonNullList = lines.filterNotNull()

			return nonNullList.let(this::buildModels)
			  .mergeModels()
		}

		fun buildTgModel(
			linesAndStops: List<Pair<Line, List<StopDetail>>>,
		): MapModel {
			val lines = mutableListOf<Pair<Line, List<StopDetail>>>()
			listOf("TG2", "TG1").forEach { code ->
				lines.addNonNull(linesAndStops.firstOrNull { it.first.code == code })
			}
			return buildModels(lines).mergeModels()
		}

		private fun buildModels(
			lines: List<Pair<Line, List<StopDetail>>>,
		): List<MapModel> {
			// The when tests 0 before the last index, so a one-stop line gets only a StartLine
			// row.
			return lines.map { (line, stops) ->
				val mapRows = mutableListOf<MapRow>()
				stops.forEachIndexed { i, stopDetail ->
					when (i) {
						0 -> mapRows.addStartRow(stopDetail, line)
						stops.size - 1 -> mapRows.add(
						  stopDetail.newRow(
							  line,
							  MapLineColumn.StopPosition.EndLine
						  )
						)
						else -> mapRows.add(
						  stopDetail.newRow(
							  line,
							  MapLineColumn.StopPosition.MiddleLine
						  )
						)
					}
				}
				MapModel(mapRows)
			}
		}

		private fun StopDetail.newRow(
			line: Line,
			position: MapLineColumn.StopPosition,
		): MapRow {
			val row = MapRow()
			val column = MapLineColumn(line, position, this@newRow)
			row.mapLineColumns[0] = column
			return row
		}

		private fun MutableList<MapRow>.addStartRow(
			stopDetail: StopDetail,
			line: Line,
		): MutableList<MapRow> {
			add(
			  stopDetail.newRow(
				  line,
				  MapLineColumn.StopPosition.StartLine
			  )
			)
			return this
		}

		/**
		 * Fills only empty slots of the receiver, in place, skipping EndLine columns so an ended
		 * line does not run into the next row.
		 */
		private fun Array<MapLineColumn?>.mergeLineColumns(
			insertColumns: Array<MapLineColumn?>,
		): Array<MapLineColumn?> {
			insertColumns.forEachIndexed { index, mapLineColumn ->
				if(insertColumns[index] != null)
					if(insertColumns[index]?.step != MapLineColumn.StopPosition.EndLine)
						if(this[index] == null)
							this[index] = insertColumns[index]
			}
			return this
		}

		/**
		 * Models sharing no stop with the base are skipped; an empty list gives an empty model.
		 */
		private fun List<MapModel>.mergeModels(): MapModel {
			val baseModel = (firstOrNull() ?: return MapModel()).copy()
			forEachIndexed { index: Int, insertModel: MapModel ->
				if(index != 0)
					findCommonStopIndices(baseModel.mapRows, insertModel.mapRows)
					  ?.let { indices ->
						  baseModel.mapRows = baseModel.mapRows.spliceRows(
							indices.first,
							insertModel.mapRows,
							indices.second,
						  )
					  }
			}
			return MapModel(baseModel.mapRows)
		}

		private fun List<MapRow>.spliceRows(
			baseStartIndex: Int,
			insertRows: List<MapRow>,
			insertStartIndex: Int,
		): List<MapRow> {
			val newMapRows = mutableListOf<MapRow>()
			// Common stop at base row 5 and insert row 2 gives 3: base rows 0-2 are copied and
			// insert rows fill rows 3 onward. Base 1 and insert 3 gives -2, so two new rows are
			// made.
			var rowIndex = baseStartIndex - insertStartIndex
			// an inserted line that reaches the common stop later starts above the base rows, in new rows
			run {
				newMapRows.addAll(subList(0, maxOf(rowIndex, 0)))

				insertRows.forEach { insertRow ->
					val baseRow = at(rowIndex)
					// Columns of the previous output row, so lines passing through it continue
					// here.
					val baseColumns = newMapRows.lastRowColumns()
					val insertColumn = insertRow.mapLineColumns[0]!!
					// Reassigns the array on the base row object itself, which is shared with the
					// original base list.
					baseRow.mapLineColumns = insertMapLineColumn(
					  baseColumns,
					  insertColumn,
					  baseRow.mapLineColumns
					)
					rowIndex += 1
					newMapRows.add(baseRow)
				}

				if(rowIndex < size)
					newMapRows.addAll(subList(rowIndex, size))
			}
			return newMapRows
		}

		/**
		 * Mutates and returns the same array.
		 */
		private fun Array<MapLineColumn?>.clearEndColumns(): Array<MapLineColumn?> {
			forEachIndexed { index, column: MapLineColumn? ->
				if(column != null && column.step == MapLineColumn.StopPosition.EndLine)
					this[index] = null
			}
			return this
		}
	}
}

/**
 * As a data class, equals and hashCode compare this array by reference, not by content.
 */
data class MapRow(
	var mapLineColumns: Array<MapLineColumn?> = arrayOfNulls(4),
){
	val startStop: StopDetail? get() {
		val (first, second) = stops
		// A branching row with a single stop reports no start stop.
		return if (second == null && isBranching) null else first
	}

	val endStop: StopDetail? get() {
		return if (isBranching && stops.second == null) stops.first else stops.second
	}

	/**
	 * Columns repeating the first stop's id are skipped; a row with one distinct stop gives (stop,
	 * null).
	 */
	val stops: Pair<StopDetail?, StopDetail?> get() {
		var stop: StopDetail? = null
		mapLineColumns.forEach { column ->
			column?.stopDetail?.let { stopDetail ->
				when {
					stop != null && stop?.id != stopDetail.id -> return Pair(stop, stopDetail)
					else -> stop = stopDetail
				}
			}
		}
		return Pair(stop, null)
	}

	/**
	 * True when two or more columns are set, or only the fourth is; indexes up to 3, so the array
	 * needs four slots.
	 */
	private val isBranching: Boolean get() {
		var branchPointFound = false
		mapLineColumns.forEach { column ->
			when {
				column != null -> when {
					branchPointFound -> return true
					else -> branchPointFound = true
				}
			}
		}
		return when {
			mapLineColumns.first() == null && mapLineColumns[1] == null
			&& mapLineColumns[2] == null && mapLineColumns[3] != null -> true
			else -> false
		}
	}
}

data class MapLineColumn(
	val line: Line,
	val step: StopPosition,
	val stopDetail: StopDetail?,
){
	enum class StopPosition {
		StartLine, MiddleLine, EndLine
	}
}
