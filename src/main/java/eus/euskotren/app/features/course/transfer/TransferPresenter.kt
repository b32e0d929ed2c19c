/*
 * Drives the transfer screen. On view-ready it takes the TransferContainer from the view's
 * arguments and asks SchedulesUseCase for intermediate stops. It then pushes the result to the
 * view, or null on error, and hides the loading indicator in both cases. Item clicks become
 * walking directions between two stops looked up by id.
 */
package eus.euskotren.app.features.course.transfer

import app.basicdata.BasicDataUseCase
import app.basicdata.SchedulesUseCase
import app.errors.DataCallback
import app.helpers.ActivityNavigator
import app.transfer.TransferContainer
import app.transfer.TransferItemModel
import app.transfer2.TransferStopsListener
import app.transit.Schedule
import com.baturamobile.mvp.v4.BasePresenterV4
import com.baturamobile.mvp.v4.ViewDelegateV4
import eus.euskotren.app.data.model.IntermediateStopsDTO

class TransferPresenter(
    contract: TransferStopsListener,
    private val schedulesUseCase: SchedulesUseCase,
    private val basicDataUseCase : BasicDataUseCase,
    private val navigator: ActivityNavigator
): BasePresenterV4<TransferStopsListener>(contract) {

    /**
     * Set in onViewReady. The fetch callbacks read it, so it must be assigned before loadSchedules
     * starts.
     */
    lateinit var transferContainer: TransferContainer


    override fun onViewReady() {
        val transferArgs = view?.getArgsBundle()?.getParcelable<TransferContainer>(ActivityNavigator.KEY_TRANSFER)

        // The assertion throws if the view is gone, has no arguments, or lacks the KEY_TRANSFER
        // parcelable.
        transferContainer = transferArgs!!

        loadSchedules(transferContainer)
    }

    private fun loadSchedules(transferContainer: TransferContainer) {
        view?.setLoadingVisible(true)

        schedulesUseCase.fetchIntermediateStops(transferContainer, object : DataCallback<Map<Schedule, List<IntermediateStopsDTO>>>() {
            // On error the view still receives the container with null stops, so the screen shows
            // the transfer without stop details.
            override fun reportError(code : Int?, message: String?, throwable : Throwable?) {
                view?.setLoadingVisible(false)
                view?.setIntermediateStops(this@TransferPresenter.transferContainer, null)
                super.reportError(code, message, throwable)
            }

            override fun handle(dataResponse: Map<Schedule, List<IntermediateStopsDTO>>) {
                super.handle(dataResponse)
                view?.setLoadingVisible(false)
                view?.setIntermediateStops(this@TransferPresenter.transferContainer, dataResponse)
            }
        })


    }

    override fun onError(typeError: ViewDelegateV4.TypeError, keyError: String) {
    }

    fun onTransferItemClicked(transferItemClicked: TransferItemModel) {
        // A null id is looked up as 0. If either stop is not found, the click does nothing.
        val startStop = basicDataUseCase.findStopById(transferItemClicked.startStopId ?: 0)
        val endStop = basicDataUseCase.findStopById(transferItemClicked.endStopId ?: 0)

        if (startStop != null && endStop != null) {
            navigator.openWalkingDirections(startStop.lat, startStop.lng, endStop.lat, endStop.lng)
        }

    }
}
