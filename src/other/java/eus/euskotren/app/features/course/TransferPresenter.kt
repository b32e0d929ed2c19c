/*
 * Loads the intermediate stops for one transfer, read from the view's bundle when the view is
 * created, and passes them to the view. The spinner is shown before the request. On success or
 * failure the spinner is hidden and showTransfer is called, with the stop map on success or null
 * on failure, so the transfer itself is still shown.
 */
package eus.euskotren.app.features.course

import callbacks.ResponseCallback
import com.baturamobile.mvp.v4.BasePresenterV4
import com.baturamobile.mvp.v4.ViewDelegateV4
import coursedata.TransferContainer
import courseviews.TransferContract
import eus.euskotren.app.data.model.IntermediateStopsDTO
import schedules.Schedule
import tools.NavigatorHelper
import usecases.SchedulesUseCase

class TransferPresenter(
    contract: TransferContract,
    private val schedulesUseCases: SchedulesUseCase
) : BasePresenterV4<TransferContract>(contract) {

    lateinit var transferContainer: TransferContainer

    override fun onViewCreated() {
        // The view, the bundle and the TRANSFER_DATA parcel are all required; if any is missing,
        // this throws.
        transferContainer = getViewContract()?.getBundle()?.getParcelable<TransferContainer>(NavigatorHelper.TRANSFER_DATA)!!
        loadTransferStops(transferContainer)
    }

    override fun onError(typeError: ViewDelegateV4.TypeError, keyError: String) {
        TODO("not implemented")
    }

    private fun loadTransferStops(transferContainer: TransferContainer) {
        getViewContract()?.showLoading(true)
        schedulesUseCases.getIntermediateStops(
            transferContainer,
            object : ResponseCallback<Map<Schedule, List<IntermediateStopsDTO>>>() {
                override fun onError(code: Int?, message: String?, throwable: Throwable?) {
                    getViewContract()?.showLoading(false)
                    // On failure the view still receives the transfer, with null in place of the
                    // stop map.
                    getViewContract()?.showTransfer(this@TransferPresenter.transferContainer, null)
                    super.onError(code, message, throwable)
                }

                override fun onSuccess(dataResponse: Map<Schedule, List<IntermediateStopsDTO>>) {
                    super.onSuccess(dataResponse)
                    getViewContract()?.showLoading(false)
                    getViewContract()?.showTransfer(this@TransferPresenter.transferContainer, dataResponse)
                }
            })
    }
}
