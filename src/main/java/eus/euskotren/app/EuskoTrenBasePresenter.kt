/*
 * Base presenter for ScreenView contracts that hands the contract to BasePresenterV4 and overrides
 * onError so errors are ignored here.
 */
package eus.euskotren.app

import app.ui.ScreenView
import com.baturamobile.mvp.v4.BasePresenterV4
import com.baturamobile.mvp.v4.ViewDelegateV4

abstract class  EuskoTrenBasePresenter<T : ScreenView>(contract: T) :
    BasePresenterV4<T>(contract) {

    override fun onError(typeError: ViewDelegateV4.TypeError, keyError: String) {

        // No error handling at presenter level.
    }

}
