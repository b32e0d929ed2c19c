/*
 * Maps next-departure DTOs into the app's NextDeparture model. fromDto copies each field unchanged
 * except the remaining time, which goes from minutes to an Instant through
 * DateUtils.minutesToInstant; fromDtoList applies fromDto to a whole list.
 */
package app.transit

import app.helpers.DateUtils
import eus.euskotren.app.data.model.NextDeparturesDTO
import org.joda.time.DateTime
import org.joda.time.Instant

data class NextDeparture(
    val destination: String,
    val destinationID: Int,
    val departureDate: DateTime?,
    val estimateDepartureDate: DateTime?,
    val timeRemaining: Instant,
    val date: DateTime?){

    companion object{
        fun fromDto(nextDeparturesDTO: NextDeparturesDTO): NextDeparture {
            return NextDeparture(
                destination = nextDeparturesDTO.destination,
                destinationID =  nextDeparturesDTO.destinationID,
                departureDate = nextDeparturesDTO.departureDate,
                estimateDepartureDate = nextDeparturesDTO.estimateDepartureDate,
                timeRemaining = DateUtils.minutesToInstant(nextDeparturesDTO.timeRemaining),
                date =  nextDeparturesDTO.date
            )
        }

        /**
         * Keeps the input order with one result per DTO; an empty input gives an empty list, and
         * the result is returned as a read-only copy.
         */
        fun fromDtoList(nextDeparturesDTOList: List<NextDeparturesDTO>): List<NextDeparture> {
            val nextDepartureList: MutableList<NextDeparture> = mutableListOf()
            nextDeparturesDTOList.forEach {
                nextDepartureList.add(fromDto(it))
            }
            return nextDepartureList.toList()
        }
    }

}
