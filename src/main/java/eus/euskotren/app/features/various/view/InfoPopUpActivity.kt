/*
 * Shows an attention popup whose message comes from the launching extras and whose buttons depend
 * on a go-to-profile flag. When the flag is true, accept reads "go profile" and finishes with
 * RESULT_OK so the caller can react, while cancel keeps its layout visibility and just finishes.
 * Otherwise, accept reads "OK" and only finishes, and cancel is hidden.
 */
package eus.euskotren.app.features.various.view

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import eus.euskotren.app.R
import app.helpers.ActivityNavigator
import popup.BasePopUpActivity

class InfoPopUpActivity : BasePopUpActivity() {

    override fun onSetupContent(extras: Bundle?) {
        extras?.getString(ActivityNavigator.KEY_INFO_POPUP)?.let { showMessage(it) }
        findViewById<AppCompatTextView>(R.id.titleText).setText(R.string.attention)
        // This assumes extras is present; a null bundle makes the !! throw.
        if(extras?.getBoolean(ActivityNavigator.KEY_INFO_POPUP_GOTO_PROFILE)!!){
            findViewById<AppCompatTextView>(R.id.acceptButton).text = getString(R.string.go_profile)
            findViewById<AppCompatTextView>(R.id.acceptButton).setOnClickListener { finishWithOk() }
        }else{
            findViewById<AppCompatTextView>(R.id.acceptButton).text = getString(R.string.ok)
            findViewById<AppCompatTextView>(R.id.cancelButton).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.acceptButton).setOnClickListener { finish() }
        }
        findViewById<AppCompatTextView>(R.id.cancelButton).setOnClickListener { finish() }
        findViewById<AppCompatTextView>(R.id.acceptButton).visibility = View.VISIBLE

    }

    private fun finishWithOk() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun showMessage(string: String) {
        findViewById<AppCompatTextView>(R.id.messageText).text = string
    }
}
