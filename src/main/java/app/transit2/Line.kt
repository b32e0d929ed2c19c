package app.transit2

import app.helpers.LineColors
import app.helpers.TransportMode
import eus.euskotren.app.features.basicDataControl.data.model.LineDTO
import java.io.Serializable

/** A line of the network: its id, its name and the transport mode that runs it. */
data class Line(
    val id: Int,
    val name: String,
    val mode: TransportMode
) : Serializable {

    /** The line's code (E1, TG2…), "ZZ" for a line with none. */
    val code: String get() = LineColors.colors[id.toString()]?.second ?: "ZZ"

    /** The colour resource of the line, else its mode's. */
    val colorRes: Int get() = LineColors.colors[id.toString()]?.first ?: TransportMode.colorRes(mode)

    /** The code where the line has one, else its name. */
    val displayName: String get() = if (code == "ZZ") name else code

    /**
     * code and colorRes look up LineColors by the id as text on every read.
     */
    companion object {
        /**
         * The DTO's mode code is mapped through TransportMode.fromCode.
         */
        fun fromDto(dto: LineDTO): Line = Line(dto.id, dto.name, TransportMode.fromCode(dto.mode))
    }
}
