package app.notices

import app.transit2.Notice
import app.ui.ScreenView

/**
 * A [ScreenView] that can display service notices.
 */
interface NoticeHolder : ScreenView {

    /**
     * Takes an ordered list, so the caller decides the display order.
     */
    fun showNotices(notices: List<Notice>)
}
