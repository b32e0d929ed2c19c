package eus.euskotren.app.features.various.view

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import eus.euskotren.app.R
import app.helpers.ActivityNavigator
import popup.BasePopUpActivity
import app.di.ViewIds

class InfoPopUpActivity : BasePopUpActivity() {

    override fun onSetupContent(savedInstanceState: Bundle?) {
        savedInstanceState?.getString(ActivityNavigator.infoPopupKey)?.let { showMessage(it) }
        findViewById<AppCompatTextView>(ViewIds.titleText).setText(R.string.attention)
        if(savedInstanceState?.getBoolean(ActivityNavigator.infoPopupGotoProfileKey)!!){
            findViewById<AppCompatTextView>(ViewIds.acceptButton).text = getString(R.string.go_profile)
            findViewById<AppCompatTextView>(ViewIds.acceptButton).setOnClickListener { finishWithOk() }
        }else{
            findViewById<AppCompatTextView>(ViewIds.acceptButton).text = getString(R.string.ok)
            findViewById<AppCompatTextView>(ViewIds.cancelButton).visibility = View.GONE
            findViewById<AppCompatTextView>(ViewIds.acceptButton).setOnClickListener { finish() }
        }
        findViewById<AppCompatTextView>(ViewIds.cancelButton).setOnClickListener { finish() }
        findViewById<AppCompatTextView>(ViewIds.acceptButton).visibility = View.VISIBLE

    }

    private fun finishWithOk() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun showMessage(string: String) {
        findViewById<AppCompatTextView>(ViewIds.messageText).text = string
    }
}
