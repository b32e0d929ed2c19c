package app.transit2

import app.helpers.TransportMode
import app.helpers.utmToLatLng
import eus.euskotren.app.R
import eus.euskotren.app.data.model.IntermediateStopsDTO
import eus.euskotren.app.features.basicDataControl.data.model.StopDetailDTO
import java.io.Serializable
import java.util.LinkedHashSet

/**
 * Represents the detail of a transport stop.
 * Contains all the information needed to display and manage a stop:
 * geodata, names, correspondence types and useful attributes.
 *
 * @property id               Unique numeric identifier of the stop.
 * @property shortName        Abbreviated name of the stop.
 * @property lat              Latitude (converted from the source system).
 * @property lng              Longitude (converted from the source system).
 * @property address          Street address of the stop.
 * @property name             Name of the stop.
 * @property telephoneNumber  Contact phone number for the stop.
 * @property correspondence_es Description of correspondences in Spanish.
 * @property correspondence_eus Description of correspondences in Basque.
 * @property province         Province (territory) where the stop is located.
 * @property place            Municipality or urban area of the stop.
 * @property typeCorrespondence List that groups the enum entries of correspondence.
 * @property mode             Transport mode of the stop.
 * @property hasGreenRoutes   Indicates whether the stop has green routes.
 * @property lineWithSpecialSchedule Line with a special schedule for this stop,
 *                            or null if absent.
 */
data class StopDetail(
    val id: Int                = 0,
    val shortName: String      = "",
    val lat: Double            = 0.0,
    val lng: Double            = 0.0,
    val address: String        = "",
    val name: String       = "",
    val telephoneNumber: String= "",
    val correspondence_es: String   = "",
    val correspondence_eus: String  = "",
    val province: String       = "",
    val place: String          = "",
    val typeCorrespondence: List<CorrespondenceType>,
    val mode: TransportMode,
    var hasGreenRoutes: Boolean = false,

    val lineWithSpecialSchedule: Int? = null
) : Serializable {

    /**
     * Enum that represents each type of correspondence (alternative connections
     * such as elevators, metro, other bus/rail companies, etc.).
     *
     * Each entry links the numeric ID coming from the server with the
     * corresponding icon and label resources of the app.
     */
    enum class CorrespondenceType(val iconRes: Int, val labelRes: Int) {
        /**
         * The server IDs are mapped by the explicit when in mapIds, not by ordinal. Reordering
         * entries does not change which ID maps to which entry.
         */
        KUKULLAGA_ELEVATOR(R.drawable.ic_icon_elevator, R.string.corresp_0),
        BILBAO_UNDERGROUND(R.drawable.ic_icon_underground, R.string.bilbao_underground),
        GALDAKAO_HOSPITAL_BUS(R.drawable.ic_icon_bus, R.string.galdakao_hospital_bus),
        BILBAO_RAILWAY(R.drawable.ic_icon_train, R.string.bilbao_railway),
        BUS_UROLA(R.drawable.ic_icon_bus, R.string.bus_urola),
        LASARTE_ORIA(R.drawable.ic_icon_train, R.string.lasarte_oria),
        FRENCH_RAILWAY(R.drawable.ic_icon_train, R.string.french_railway),
        LURRALDEBUS(R.drawable.ic_icon_bus, R.string.lurraldebus),
        OLA_LOURI_SHUTTLE(R.drawable.ic_icon_bus, R.string.ola_louri_shuttle),
        BUS_TECH_ZAMUDIO(R.drawable.ic_icon_bus, R.string.bus_tech_zamudio),
        BURUNDESA(R.drawable.ic_icon_bus, R.string.burundesa),
        TRANSPORT_64(R.drawable.ic_icon_bus, R.string.transport_64),
        RENFE(R.drawable.ic_icon_train, R.string.renfe),
        TERMIBUS(R.drawable.ic_icon_bus, R.string.termibus),
        NEAREST_RENFE(R.drawable.ic_icon_train, R.string.nearest_renfe),
        BUS_STATION(R.drawable.ic_icon_bus, R.string.bus_station);

        companion object CorrespondenceTypeFactory {
            /**
             * A null ID list yields an empty list. Input order and duplicates are kept, one entry
             * per ID.
             */
            private fun mapIds(list: List<Int>?): List<CorrespondenceType> {
                val resultList = mutableListOf<CorrespondenceType>()
                list?.let { idList ->
                    for (id in idList) {
                        // IDs run from -1 to 14 with 0 unlisted. Any other value, including 0,
                        // becomes BUS_STATION, so [3, 0, 3] maps to [BILBAO_RAILWAY, BUS_STATION,
                        // BILBAO_RAILWAY].
                        resultList.add(
                            when (id) {
                                -1  -> KUKULLAGA_ELEVATOR
                                1   -> BILBAO_UNDERGROUND
                                2   -> GALDAKAO_HOSPITAL_BUS
                                3   -> BILBAO_RAILWAY
                                4   -> BUS_UROLA
                                5   -> LASARTE_ORIA
                                6   -> FRENCH_RAILWAY
                                7   -> LURRALDEBUS
                                8   -> OLA_LOURI_SHUTTLE
                                9   -> BUS_TECH_ZAMUDIO
                                10  -> BURUNDESA
                                11  -> TRANSPORT_64
                                12  -> RENFE
                                13  -> TERMIBUS
                                14  -> NEAREST_RENFE
                                else -> BUS_STATION
                            }
                        )
                    }
                }
                return resultList
            }

            /**
             * A null DTO is allowed and gives an empty list, the same as a null ID list.
             */
            fun fromStopDetail(stopDetail: StopDetailDTO?): List<CorrespondenceType> =
                mapIds(stopDetail?.listIdCorrespondence)

            /**
             * Same mapping as fromStopDetail, so both DTO kinds produce identical types for
             * identical IDs.
             */
            fun fromIntermediateStops(stopDetail: IntermediateStopsDTO?): List<CorrespondenceType> =
                mapIds(stopDetail?.listIdCorrespondence)
        }
    }

    companion object StopDetailFactory {
        /**
         * Factory method to create a StopDetail from a DTO.
         */
        fun fromDto(stopDetail: StopDetailDTO): StopDetail {
            // Converts X and Y coordinates from the source format to latitude and longitude
            val coordinates: Pair<Double, Double> = utmToLatLng(30, true, stopDetail.X, stopDetail.Y)
            // lat and lng come from the first and second values of the converted pair, so swapping
            // them here swaps the axes. hasGreenRoutes is not passed and stays false until set
            // later through its var. A null mode is passed to fromCode as 0.
            return StopDetail(
                id = stopDetail.id,
                shortName = stopDetail.shortName,
                lat = coordinates.first,
                lng = coordinates.second,
                address = stopDetail.address,
                name = stopDetail.name,
                province = stopDetail.province,
                place = stopDetail.place,
                telephoneNumber = stopDetail.telephoneNumber,
                correspondence_es = stopDetail.correspondence_es,
                correspondence_eus = stopDetail.correspondence_eus,
                typeCorrespondence = CorrespondenceType.fromStopDetail(stopDetail),
                mode = TransportMode.fromCode(stopDetail.mode ?: 0), // Default value if null
                lineWithSpecialSchedule = stopDetail.lineWithSpecialSchedule
            )
        }

        /**
         * Factory method to create a list of StopDetails from a set of DTOs.
         */
        fun fromDtoSet(stopDetailList: LinkedHashSet<StopDetailDTO>): List<StopDetail> {
            // The result follows the set's iteration order; for a LinkedHashSet that is insertion
            // order. An empty set gives an empty list.
            val listToCreate = mutableListOf<StopDetail>()
            for (dto in stopDetailList) {
                listToCreate.add(fromDto(dto))
            }
            // toList returns a read-only List, so callers cannot add to the builder list.
            return listToCreate.toList()
        }
    }
}
