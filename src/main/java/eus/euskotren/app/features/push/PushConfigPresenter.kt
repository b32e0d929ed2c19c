/*
 * Loads the lines of every transport mode when started, keeping the loading indicator visible
 * until the callback returns. It then passes the lines to the view sorted by name, or reports the
 * failure. Subscription changes go straight into ChannelConfig, and per-line changes then ask the
 * view to show its empty state.
 */
package eus.euskotren.app.features.push

import app.basicdata.BasicDataUseCase
import app.helpers.TransportMode
import app.helpers.createCallback
import app.transit2.Line
import com.baturamobile.mvp.v4.ViewDelegateV4
import eus.euskotren.app.EuskoTrenBasePresenter
import notifications.ui.ChannelConfig
import notifications.ui.NotificationsView

class PushConfigPresenter(val contract: NotificationsView, private val basicDataUseCase: BasicDataUseCase) :
    EuskoTrenBasePresenter<NotificationsView>(contract) {

    override fun onStart() {
        contract.setLoadingVisible(true)
        basicDataUseCase.loadLines(createCallback({ resultListLines ->
            contract.setLoadingVisible(false)
            contract.showLines(resultListLines.sortedBy { it.name })
        }, { _, reasonText, throwable ->
            contract.setLoadingVisible(false)
            contract.showError(reasonText, ViewDelegateV4.TypeError.ERROR_OK, throwable)
        }), TransportMode.ALL_MODES_WAY)
    }

    fun onTransportUpdated(lineTransport: Pair<TransportMode, List<Line>>) {
        ChannelConfig.updateTransportNotification(lineTransport)
    }

    fun updateLine(line: Line, subscribe: Boolean) {
        ChannelConfig.setLineNotification(line, subscribe)
        getView()?.showEmpty()
    }

    fun updateLines(lines: List<Line>, subscribe: Boolean) {
        lines.forEach { ChannelConfig.setLineNotification(it, subscribe) }
        // The transport-level flag uses the mode of the first line, so the list must be non-empty
        // and every line should share that mode.
        ChannelConfig.setTransportNotification(lines.first().mode, subscribe)
        getView()?.showEmpty()
    }

}
