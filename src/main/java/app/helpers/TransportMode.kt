package app.helpers

import eus.euskotren.app.R
import java.io.Serializable

/**
 * The transport modes of the network. [code] is the mode's id in the backend's data;
 * the name (toString) is what the services send as `modo`.
 */
enum class TransportMode(val code: Int) : Serializable {
    RAIL_WAY(1),
    BUS(2),
    BILBAO_TRAM(3),
    VITO_TRAM(4),
    FUNI_REINETA(5),
    ALL_MODES_WAY(0);

    /** Whether a journey can go from a stop of this mode to a stop of [other]. */
    fun canConnectTo(other: TransportMode): Boolean =
        this == other || this == ALL_MODES_WAY || other == ALL_MODES_WAY

    companion object {
        fun fromCode(code: Int): TransportMode = values().find { it.code == code } ?: ALL_MODES_WAY

        fun colorRes(mode: TransportMode): Int = when (mode) {
            RAIL_WAY -> R.color.mode_rail_way
            BUS -> R.color.mode_bus
            BILBAO_TRAM -> R.color.mode_bilbao_tram
            VITO_TRAM -> R.color.mode_vito_tram
            FUNI_REINETA -> R.color.mode_funi_reineta
            ALL_MODES_WAY -> R.color.mode_all_modes
        }

        fun iconRes(mode: TransportMode): Int = when (mode) {
            RAIL_WAY, FUNI_REINETA -> R.drawable.ic_icon_train
            BUS -> R.drawable.ic_icon_bus
            BILBAO_TRAM, VITO_TRAM -> R.drawable.ic_icon_tram
            ALL_MODES_WAY -> R.drawable.ic_icon_all_modes
        }

        fun titleRes(mode: TransportMode): Int = when (mode) {
            RAIL_WAY -> R.string.railway
            BUS -> R.string.bus
            BILBAO_TRAM -> R.string.bilbao_tram
            VITO_TRAM -> R.string.vitoria_tram
            FUNI_REINETA -> R.string.funicular_reineta
            ALL_MODES_WAY -> R.string.mode_all_ways
        }

        /** The name of the mode's push channel. */
        fun getResourceName(mode: TransportMode): String = mode.name.lowercase()

        /** The mode's short name in the network's data (tren, trvbil, trvvit, fun): its push channel in older versions, which had no bus channel. */
        fun getShortName(mode: TransportMode): String? = when (mode) {
            RAIL_WAY -> "tren"
            BILBAO_TRAM -> "trvbil"
            VITO_TRAM -> "trvvit"
            FUNI_REINETA -> "fun"
            else -> null
        }
    }
}
