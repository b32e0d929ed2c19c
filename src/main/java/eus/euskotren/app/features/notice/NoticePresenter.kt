/*
 * Loads the notices, sorts them newest first and pushes them to the view, and logs an analytics
 * event when the view becomes ready. Errors from the load go to the view's error display.
 */
package eus.euskotren.app.features.notice

import app.basicdata.BasicDataUseCase
import app.errors.DataCallback
import app.helpers.AnalyticsTracker
import app.transit2.Notice
import app.notices.NoticeHolder
import com.baturamobile.mvp.v4.ViewDelegateV4
import eus.euskotren.app.EuskoTrenBasePresenter

class NoticePresenter(contract: NoticeHolder, private val basicDataUseCase: BasicDataUseCase): EuskoTrenBasePresenter<NoticeHolder>(contract) {

    /*******************************
     * Private
     ******/

    private fun logNoticesOpened() {
        // If the view or its context is gone, nothing is logged.
        getView()?.getContext()?.let {
            AnalyticsTracker.logAdviseOpened(it)
        }
    }

    private fun loadNotices() {
        basicDataUseCase.loadNotices(object : DataCallback<List<Notice>>() {
            override fun reportError(code: Int?, message: String?, throwable: Throwable?) {
                super.reportError(code, message, throwable)
                getView()?.showError(message, ViewDelegateV4.TypeError.ERROR_OK, throwable)
            }

            override fun handle(dataResponse: List<Notice>) {
                super.handle(dataResponse)
                // sortedWith returns a new list. For dates 1 and 3 the comparator computes
                // compareValues(3, 1) > 0, so the notice dated 3 comes first.
                getView()?.showNotices(dataResponse.sortedWith(NoticeDateComparator()))
            }
        })
    }

    /*******************************
     * Presenter
     ******/

    override fun onViewReady() {
        logNoticesOpened()
        loadNotices()
    }

    // Newest notices first
    class NoticeDateComparator: Comparator<Notice> {
        override fun compare(o1: Notice, o2: Notice): Int {
            // The arguments are swapped to reverse the order. compareValues ranks null lowest, so
            // a null date sorts last.
            return compareValues(o2.date, o1.date)
        }
    }

}
