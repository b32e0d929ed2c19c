package linetabs

import app.transit2.Line
import app.ui.ScreenView

/** The view of a line's stops: [showLine] shows them; [fromMode] when the line is the mode's only one. */
interface LineStationsModel : ScreenView {
    fun showLine(line: Line, fromMode: Boolean = false)
}
