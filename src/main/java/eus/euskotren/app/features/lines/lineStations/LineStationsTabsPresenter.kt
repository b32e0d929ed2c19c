/*
 * Decides which line the tabs screen shows. A Line restored from the bundle under "lineParams" is
 * shown at once if a view is attached. Otherwise all lines are loaded and one is shown only when
 * the list has exactly one entry. Any view error also triggers a reload.
 */
package eus.euskotren.app.features.lines.lineStations

import app.basicdata.BasicDataUseCase
import com.baturamobile.mvp.v4.ViewDelegateV4
import app.errors.DataCallback
import eus.euskotren.app.EuskoTrenBasePresenter
import linetabs.LineStationsModel
import app.transit2.Line

class LineStationsTabsPresenter(
    lineStationsTabsContract: LineStationsModel,
    private val basicDataUseCase: BasicDataUseCase
) : EuskoTrenBasePresenter<LineStationsModel>(lineStationsTabsContract) {

    var line: Line? = null
        private set

    override fun onViewReady() {
        loadFromArguments();
    }

    override fun onError(typeError: ViewDelegateV4.TypeError, keyError: String) {
        super.onError(typeError, keyError)
        // Every error reported to the presenter starts a new line load after the base handling.
        loadLines();
    }

    private fun loadFromArguments() {
        // Without a restored bundle, the presenter goes straight to loading lines.
        val bundle = getView()?.getRestoredBundle() ?: return loadLines()
        var hasInfo = false;
        bundle.getSerializable("lineParams")?.let {
            line = it as Line
            getView()?.let { view ->
                view.showLine(line!!)
                // hasInfo turns true only when a view was there to show the line, so a detached
                // view still causes a load.
                hasInfo = true;
            }
        }
        if (!hasInfo) loadLines();
    }

    private fun loadLines() {
        basicDataUseCase.loadLines(object : DataCallback<List<Line>>() {
            override fun reportError(
                code: Int?,
                message: String?,
                throwable: Throwable?,
            ) {
                super.reportError(code, message, throwable)
                // ERROR_RETRY lets the user retry after a failed load.
                getView()?.let { view -> view.showError(message, ViewDelegateV4.TypeError.ERROR_RETRY, throwable) }
            }

            override fun handle(dataResponse: List<Line>) {
                super.handle(dataResponse)
                // For example, a list of three lines shows nothing, while a list of one shows that
                // line with the extra flag set to true.
                if(dataResponse.size == 1) {
                    getView()?.let { view -> view.showLine(dataResponse[0], true) }
                }
            }
        }
        )
    }
}
