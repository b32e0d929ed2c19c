package app.transit2

import eus.euskotren.app.features.basicDataControl.data.model.BasicLinesDTO

/** The lines of one or more modes, the order of their stops in each direction, and the stops. */
class TransitLines(
    val lines: List<Line>,
    val lineStations: List<LineStation>,
    val stops: List<StopDetail>
) {
    /** A stop's place on a line in one direction. */
    data class LineStation(val lineId: Int, val stopId: Int, val order: Int, val direction: LineDirection)

    companion object {
        fun fromDto(dto: BasicLinesDTO): TransitLines = TransitLines(
            dto.lines.map(Line::fromDto),
            dto.lineStations.map { LineStation(it.idLine, it.idStation, it.order, LineDirection.fromCode(it.direction)) },
            StopDetail.fromDtoSet(dto.stopDetails)
        )
    }
}
