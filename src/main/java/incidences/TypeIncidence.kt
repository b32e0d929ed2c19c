package incidences

import java.io.Serializable

/** The kinds of uncivil behaviour a traveller can report; [code] is what the backend receives for a station. */
enum class TypeIncidence(val code: String) : Serializable {
    GRAFFITI("1"),
    SMOKING("2"),
    FEET_ON_SEATS("3"),
    LOUD_MUSIC("4"),
    DIRT("5"),
    VANDALISM("6"),
    OTHERS("7");

    companion object {
        fun all(): List<TypeIncidence> = values().toList()

        /** The name of its string resource (for getIdentifier). */
        fun stringName(typeIncidence: TypeIncidence): String = "incidence_" + typeIncidence.name.lowercase()

        /** The name of its drawable resource (for getIdentifier). */
        fun drawableName(typeIncidence: TypeIncidence): String = "ic_incidence_" + typeIncidence.name.lowercase()
    }
}
