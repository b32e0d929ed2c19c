/*
 * User record returned by getUser and updateUser. Each property is bound to the backend's Spanish
 * JSON key through @SerializedName, and the class is Serializable through java.io.
 */
package eus.euskotren.app.features.user.data.model

import java.io.Serializable
import com.google.gson.annotations.SerializedName

/**
 * Only id and email lack defaults, so callers must supply both. Every other property is a mutable
 * var defaulting to null, so a missing JSON key leaves that property null whether or not Gson runs
 * this constructor.
 */
data class UserRequestDTO(
    @SerializedName("id") var id: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("nombre") var name: String? = null,
    @SerializedName("apellido1") var surname: String? = null,
    @SerializedName("telefono_movil") var phone: Long? = null,
    @SerializedName("documento") var documentText: String? = null,
    @SerializedName("fecha_nacimiento") var birthdate: String? = null,
    @SerializedName("nombre_via") var nameRoad: String? = null,
    @SerializedName("codigo_postal") var postalCode: Int? = null,
    @SerializedName("localidad")var location: String? = null,
    @SerializedName("provincia")var province: String? = null,
    @SerializedName("provider")var provider:String? = null,
    @SerializedName("apellido2")var apellido2: String? = null,
    @SerializedName("sexo")var sexo:String? = null,
    @SerializedName("tipo_documento")var tipo_documento:String? = null,
    @SerializedName("tipo_via")var tipo_via:String? = null,
    @SerializedName("numero")var numero:String? = null,
    @SerializedName("portal")var portal:String?=null,
    @SerializedName("piso")var piso:String?=null,
    @SerializedName("puerta")var puerta:String?=null,
    @SerializedName("language")var language:String? = null

): Serializable
