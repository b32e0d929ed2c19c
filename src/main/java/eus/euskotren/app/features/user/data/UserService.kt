/*
 * Retrofit interface for the user account backend. Each method builds one HTTP request to a single
 * PHP front controller, which picks the action from the r query parameter fixed in the path. Each
 * method returns an unexecuted Call that the caller must enqueue or execute. The form-encoded
 * POSTs send profile, alert and password-reset data, while the GET and DELETE calls pass
 * identifiers as query parameters. Response bodies are decoded into the DTOs from the model
 * package.
 */
package eus.euskotren.app.features.user.data

import eus.euskotren.app.features.user.data.model.ResetPasswordResponseDTO
import eus.euskotren.app.features.user.data.model.UserRequestDTO
import eus.euskotren.app.features.user.data.model.UserResponseDTO
import eus.euskotren.app.features.user.data.model.UserValidationResponseDTO
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserService {
    @FormUrlEncoded
    @POST("/euskotrenapp/index.php?r=usuarioFirebase/appSetUsuario")
    fun sendUser(
        @Field("id") id: String,
        @Field("email") email: String,
        @Field("nombre") name: String,
        @Field("apellido1") surname: String,
        @Field("telefono_movil") phone: Long,
        @Field("documento") documentText: String,
        @Field("fecha_nacimiento") birthdate: String,
        @Field("nombre_via") nameRoad: String,
        @Field("codigo_postal") postalCode: Int?,
        @Field("localidad") location: String,
        @Field("provincia") province: String,
        @Field("provider") provider:String,
        @Field ("apellido2") apellido2: String,
        @Field ("sexo") sexo:String,
        @Field ("tipo_documento") tipo_documento: String,
        @Field ("tipo_via") tipo_via: String,
        @Field ("numero") numero: String,
        @Field ("portal") portal: String,
        @Field ("piso") piso: String,
        @Field ("puerta") puerta: String,
        ): Call<UserResponseDTO?>

    /**
     * Retrofit appends the id after the fixed r parameter, so an id of abc gives the query
     * r=usuarioFirebase/get&id=abc.
     */
    @GET("/euskotrenapp/index.php?r=usuarioFirebase/get")
    fun getUser(@Query("id") userId: String): Call<UserRequestDTO?>

    /**
     * The provider goes out twice, once in the query string and once as a form field. Null fields
     * are left out of the form body, so only non-null values reach the server. The Long phone is
     * written using its toString form.
     */
    @FormUrlEncoded
    @POST("/euskotrenapp/index.php?r=usuarioFirebase/update")
    fun updateUser(
        @Query("provider") queryProvider: String,
        @Field("id") id: String?,
        @Field("email") email: String,
        @Field("nombre") name: String,
        @Field("apellido1") surname: String,
        @Field("telefono_movil") phone: Long,
        @Field("documento") documentText: String?,
        @Field("fecha_nacimiento") birthdate: String?,
        @Field("nombre_via") nameRoad: String?,
        @Field("codigo_postal") postalCode: Int?,
        @Field("localidad") location: String?,
        @Field("provincia") province: String?,
        @Field("provider") provider: String,
        @Field("language") language: String?,
        @Field ("apellido2") apellido2: String?,
        @Field("sexo")sexo:String?,
        @Field ("tipo_documento") tipo_documento: String?,
        @Field("tipo_via") tipo_via: String?,
        @Field("numero") numero: String?,
        @Field("portal") portal: String?,
        @Field("piso") piso: String?,
        @Field("puerta") puerta: String?,
        ): Call<UserRequestDTO?>


    /**
     * The coordinates are sent as decimal strings from Double and altitude as a whole number.
     * fecha_hora_pulsacion is passed through as a string that is already formatted.
     */
    @FormUrlEncoded
    @POST("/euskotrenapp/index.php?r=usuarioFirebase/alertaWs")
    fun sendEmergencyAlert(
        @Field("lat") lat: Double,
        @Field("lon") lon: Double,
        @Field("altitude") altitude: Long,
        @Field("identificador") identificador: String,
        @Field("fecha_hora_pulsacion") fechaHoraPulsacion: String
    ):Call<UserResponseDTO?>

    /**
     * The language field goes with the email in the form body, and the reply is parsed into
     * ResetPasswordResponseDTO.
     */
    @FormUrlEncoded
    @POST("/euskotrenapp/index.php?r=usuarioFirebase/resetPassword")
    fun resetPassword(@Field("email") email: String,
                      @Field("language") language: String):Call<ResetPasswordResponseDTO?>

    @GET("/euskotrenapp/index.php?r=usuarioFirebase/appGetUsuarioValidado")
    fun getUserValidationStatus(@Query("identificador") identificador: String): Call<UserValidationResponseDTO?>

    /**
     * With Call<Void?>, the response body is not converted, so success can only be judged from the
     * HTTP status.
     */
    @DELETE("/euskotrenapp/index.php?r=usuarioFirebase/delete")
    fun deleteUser(
        @Query("id") id: String
    ): Call<Void?>

}
