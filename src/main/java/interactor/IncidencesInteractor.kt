/*
 * Passes calls straight through to IssuesRepository. Each method forwards its arguments unchanged,
 * and results come back through the given callback. The two sendIncidence overloads differ by
 * their parameters: one reports an incidence type at a place, the other a dated incident between
 * two stops.
 */
package interactor

import app.errors.DataCallback
import app.location.UserLocation
import app.repository.IssuesRepository
import app.transit2.StopDetail
import eus.euskotren.app.data.model.HeaderStationsDTO
import eus.euskotren.app.data.model.NumberTrainDTO
import eus.euskotren.app.features.incidences.data.model.TypeIncidencePlace
import incidences.TypeIncidence
import org.joda.time.DateTime

/** The incidences' use cases: the two reports and the lists their forms pick from. */
class IncidencesInteractor(private val issuesRepo: IssuesRepository) {

    /**
     * The nullable stop, header station and train number are passed to the repository exactly as
     * given.
     */
    fun sendIncidence(typeIncidencePlace: TypeIncidencePlace, typeIncidence: TypeIncidence, userLocation: UserLocation, stop: StopDetail?,
                      headerStation: HeaderStationsDTO?, numberTrain: NumberTrainDTO?, comments: String, callback: DataCallback<String>) =
        issuesRepo.reportTransportIncidence(typeIncidencePlace, typeIncidence, userLocation, stop, headerStation, numberTrain, comments, callback)

    /**
     * The origin and destination stops may be null and are forwarded as they are, together with
     * the language code string.
     */
    fun sendIncidence(userId: String, incidenceTime: DateTime, comment: String, where: String, originStop: StopDetail?,
                      destinationStop: StopDetail?, currentLanguage: String, callback: DataCallback<String>) =
        issuesRepo.reportIncidenceByDate(userId, incidenceTime, comment, where, originStop, destinationStop, currentLanguage, callback)

    fun getStations(callback: DataCallback<List<HeaderStationsDTO>>) = issuesRepo.fetchStationsHeaders(callback)

    fun getTrains(callback: DataCallback<List<NumberTrainDTO>>) = issuesRepo.fetchNumberTrains(callback)
}
