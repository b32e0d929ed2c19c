/*
 * Holds the profile fields as the screen edits them and converts them to and from the backend's
 * UserRequestDTO. The birth date travels as a yyyy-MM-dd string: Joda parses it on the way in and
 * formats it on the way out.
 */
package app.profile

import eus.euskotren.app.features.user.data.model.UserRequestDTO
import org.joda.time.DateTime

/** The user's profile as the profile screen edits it. */
data class UserProfile(
    val id: String? = null,
    val email: String? = null,
    val name: String? = null,
    val surname: String? = null,
    val phone: Long? = null,
    val document: String? = null,
    val birthDate: DateTime? = null,
    val mobile: String? = null,
    val numberOfCards: Int? = null,
    val streetName: String? = null,
    val townName: String? = null,
    val password: String? = null
) {
    /**
     * mobile, numberOfCards and password are left out of the DTO. A birthDate of 14 May 1990 is
     * sent as "1990-05-14".
     */
    fun toRequestDto(): UserRequestDTO = UserRequestDTO(
        id = id, email = email, name = name, surname = surname, phone = phone, documentText = document,
        birthdate = birthDate?.toString(DATE), nameRoad = streetName, location = townName
    )

    companion object {
        private const val DATE = "yyyy-MM-dd"

        // A null or blank birthdate gives a null birthDate. Any other text goes to DateTime.parse,
        // which throws on text it cannot read. For example, "1990-05-14" becomes midnight of that
        // day in the default time zone. mobile, numberOfCards and password stay null.
        fun fromDto(dto: UserRequestDTO): UserProfile = UserProfile(
            id = dto.id, email = dto.email, name = dto.name, surname = dto.surname, phone = dto.phone,
            document = dto.documentText, birthDate = dto.birthdate?.takeIf { it.isNotBlank() }?.let { DateTime.parse(it) }, streetName = dto.nameRoad, townName = dto.location
        )
    }
}
