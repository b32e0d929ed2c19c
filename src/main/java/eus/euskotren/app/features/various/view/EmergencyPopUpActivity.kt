/*
 * Shows an emergency popup with a title, call information and an action button labelled with the
 * call string. Pressing the button runs the base handler, asks the presenter to place the
 * emergency call and then closes the popup.
 */
package eus.euskotren.app.features.various.view

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import app.errors.DataCallback
import eus.euskotren.app.R
import popup.BasePopUpActivity

class EmergencyPopUpActivity : BasePopUpActivity() {

    override fun onSetupContent(extras: Bundle?) {
        findViewById<AppCompatTextView>(R.id.titleText).setText(R.string.emergency)
        showCallInfo()
        getString(R.string.call).let {
            setActionButton(it, object:
                DataCallback<Unit>(){
                override fun handle(dataResponse: Unit) {
                    super.handle(dataResponse)
                    dispatchCall()
                    finish()
                }
            })
        }
        showActionButton()
    }

    private fun dispatchCall() {
        // presenter is inherited, since this class does not declare it.
        presenter.callEmergency()
    }

    private fun showCallInfo() {
        val infoTextView: AppCompatTextView = findViewById(R.id.messageText)
        infoTextView.setText(R.string.emergency_call_info)
    }
}
