/*
 * Extends ScreenView with calls to show a list of lines or an empty state.
 */
package notifications.ui

import app.transit2.Line
import app.ui.ScreenView

interface NotificationsView : ScreenView {
    fun showLines(transportLines: List<Line>)
    fun showEmpty()
}
