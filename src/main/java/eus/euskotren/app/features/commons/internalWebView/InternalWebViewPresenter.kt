/*
 * Presenter bound to a NotificationBase view; its empty onStart adds no behaviour.
 */
package eus.euskotren.app.features.commons.internalWebView

import eus.euskotren.app.EuskoTrenBasePresenter
import notifications.base.NotificationBase

class InternalWebViewPresenter(contract: NotificationBase) :
    EuskoTrenBasePresenter<NotificationBase>(contract) {

    override fun onStart() {

    }
}
