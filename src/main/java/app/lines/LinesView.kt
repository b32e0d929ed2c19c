/*
 * Contract that lets a presenter deliver lines to its screen.
 */
package app.lines

import app.transit2.Line
import app.ui.ScreenView

interface LinesView : ScreenView {
    fun showLines(lines: List<Line>)
}
