/*
 * Loads the lines when the view is ready and shows them sorted by name. It retries the load after
 * any error reported to this presenter, and passes a chosen line to the navigator to open its
 * stations.
 */
package eus.euskotren.app.features.lines.linesTab

import com.baturamobile.mvp.v4.ViewDelegateV4
import app.errors.DataCallback
import eus.euskotren.app.EuskoTrenBasePresenter
import app.helpers.ActivityNavigator
import app.lines.LinesView
import app.transit2.Line
import app.basicdata.BasicDataUseCase

class LinesTabPresenter(
    contract: LinesView,
    private val navigatorHelper: ActivityNavigator,
    private val basicDataUseCase: BasicDataUseCase
) : EuskoTrenBasePresenter<LinesView>(contract) {

    override fun onViewReady() {
        loadLines()
    }

    /**
     * Any error handled here runs the base handling first and then starts a fresh loadLines, so
     * the list is requested again.
     */
    override fun onError(typeError: ViewDelegateV4.TypeError, keyError: String) {
        super.onError(typeError, keyError)
        loadLines()
    }

    fun selectLine(lineSelected: Line) = navigatorHelper.openLineStations(lineSelected)

    private fun loadLines() {
        // The loading indicator is switched on before the request, and both callback branches
        // switch it off, so neither success nor failure leaves it showing.
        view?.setLoadingVisible(true)

        basicDataUseCase.loadLines(object: DataCallback<List<Line>>() {
            override fun reportError(code: Int?, message: String?, error: Throwable?) {
                super.reportError(code, message, error)
                view?.showError(message, ViewDelegateV4.TypeError.ERROR_RETRY, error)
                view?.setLoadingVisible(false)
            }

            override fun handle(dataResponse: List<Line>) {
                super.handle(dataResponse)
                view?.setLoadingVisible(false)
                // Lines arrive in whatever order the use case gives them, and the sorting happens
                // only here, just before display.
                view?.showLines(dataResponse.sortedWith(LineNameComparator()))
            }
        })
    }

    /**
     * Orders two lines with compareValues on their names, which uses the names' natural ordering
     * and would put a null name first.
     */
    class LineNameComparator(): Comparator<Line> {
        override fun compare(o1: Line, o2: Line): Int {
            return compareValues(o1.name, o2.name)
        }
    }
}
