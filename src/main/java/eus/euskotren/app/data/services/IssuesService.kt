/*
 * Declares Retrofit endpoints that send incident reports and QR feedback, and that load train
 * numbers and header stations for an infrastructure id. Every path targets the same PHP entry
 * point and picks the action through its r query parameter. Each method returns an unexecuted
 * Call, so nothing is sent until the caller executes or enqueues it.
 */
package eus.euskotren.app.data.services

import eus.euskotren.app.data.model.HeaderStationsContainerDTO
import eus.euskotren.app.data.model.NumberTrainsContainerDTO
import eus.euskotren.app.features.incidences.data.model.IncidenceResponseDTO
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface IssuesService {
    /**
     * Retrofit appends the infrastructure id as an extra query parameter after the fixed r value
     * already in the path.
     */
    @GET("/euskotrenapp/index.php?r=usuarioFirebase/appGetValoresTren")
    fun getNumberTrains(@Query("id_infraestructura") infrastructureId: Int): Call<NumberTrainsContainerDTO>

    /**
     * Sent as a form-encoded body. Only type and datetime must be given; any field a Kotlin caller
     * leaves out is sent with its default, an empty string or 0.0 for the UTM coordinates.
     */
    @FormUrlEncoded
    @POST("/euskotrenapp/index.php?r=usuarioFirebase/appWsEuskotrenActosIncivicos")
    fun sendIncidence(@Field ("type") incidenceType: String,
                      @Field ("datetime") incidenceHour: String,
                      @Field ("date") incidencesDate: String = "",
                      @Field ("utmX") xUtm: Double = 0.0,
                      @Field ("utmY") yUtm: Double = 0.0,
                      @Field ("origin") origin: String = "",
                      @Field ("destination") destination: String = "",
                      @Field ("numUT") numberTrain: String = "",
                      @Field ("car") wagon: String = "",
                      @Field ("station") station: String = "",
                      @Field ("platform") platform: String = "",
                      @Field ("identificador") identification: String = "",
                      @Field ("other") others: String = ""): Call<IncidenceResponseDTO>

    /**
     * Uses the same infrastructure-id query as getNumberTrains, but the response is parsed into a
     * HeaderStationsContainerDTO.
     */
    @GET("/euskotrenapp/index.php?r=usuarioFirebase/appGetEstacionesCabecera")
    fun getStationsHeaders (@Query("id_infraestructura") infrastructureId: Int) : Call<HeaderStationsContainerDTO>

    /**
     * Form-encoded like sendIncidence and parsed into the same IncidenceResponseDTO. When not
     * passed, the station ids default to 0 and language defaults to es.
     */
    @FormUrlEncoded
    @POST("/euskotrenapp/index.php?r=usuarioFirebase/appWsEuskotrenQrs")
    fun sendQrs(@Field ("identificador_usuario_app") user: String,
                @Field ("fecha_hora") dateAndHour: String,
                @Field ("donde") where: String = "",
                @Field ("estacion_origen") stationOrigin: Int = 0,
                @Field ("estacion_destino") stationDestination: Int = 0,
                @Field ("comentarios") comments: String = "",
                @Field ("id") id: String = "",
                @Field ("language") language: String = "es") : Call<IncidenceResponseDTO>
}
