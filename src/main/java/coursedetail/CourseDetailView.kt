package coursedetail

import app.saved.model.SavedFavoriteType
import app.transfer.TransferContainer
import app.transit.Rate
import app.transit2.StopDetail
import app.ui.ScreenView
import org.joda.time.DateTime

/** The result list: the journeys between two stops on a date, their fares and the route's favourite state. */
interface CourseDetailView : ScreenView {
    fun showStations(originStation: StopDetail, destinationStation: StopDetail)
    fun showDate(date: DateTime)
    fun showLoading()
    fun hideProgress()
    fun showSchedules(schedules: List<TransferContainer>)
    fun showNoSchedules()
    fun hideSchedules()
    fun showTransferInfo()
    fun hideTransferInfo()
    fun showRatesList(rates: List<Rate>)
    fun onLineSelected(lineName: String)
    fun setFavouriteIcon(isFavourite: Boolean)
    fun showSavedSnackbar(isSaved: Boolean, type: SavedFavoriteType)
    fun setAlertVisible(visible: Boolean)
}
