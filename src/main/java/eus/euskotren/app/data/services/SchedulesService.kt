/*
 * Declares Retrofit GET endpoints for timetable searches, next departures from a stop and the
 * stops between two points of a trip, each returned as an unexecuted Call.
 */
package eus.euskotren.app.data.services

import eus.euskotren.app.data.model.IntermediateStopsDTO
import eus.euskotren.app.data.model.NextDeparturesDTO
import eus.euskotren.app.data.model.ScheduleContainerDTO
import app.helpers.TransportMode
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface SchedulesService {
    /**
     * Result count and offset are fixed in the path at 1000 and 0, so one call returns at most the
     * first 1000 results. Retrofit turns mode into its query value through its string conversion,
     * which by default is toString.
     */
    @GET("/euskotrenapp/index.php?r=horario/json&numresultados=1000&desde=0")
    fun searchSchedule(
        @Query("origenparadaid") originBusStopId: String,
        @Query("destinoparadaid") destinationBusStopId: String,
        @Query("fecha") date: String,
        @Query("hora") time: String,
        @Query("modo") mode: TransportMode,
        @Query("datosterminal") terminalData: String,
        @Query("id") deviceId: String
    ): Call<ScheduleContainerDTO>

    @GET("/euskotrenapp/index.php?r=horario/proximasSalidas")
    fun getNextDeparture(
        @Query("origen") originBusStopId: String,
        @Query("modo") mode: TransportMode
    ): Call<List<NextDeparturesDTO>>


    /**
     * Stop ids here are Ints, unlike searchSchedule. The id_viaje key is the same one ScheduleDTO
     * reads travelId from, where it is a String.
     */
    @GET("/euskotrenapp/index.php?r=horario/paradasIntermedias/json")
    fun searchIntermediateStops(
        @Query("id_viaje") tripId: Int,
        @Query("id_origen") idOriginStop: Int,
        @Query("id_destino") idDestinationStop : Int
    ): Call<List<IntermediateStopsDTO>>
}
