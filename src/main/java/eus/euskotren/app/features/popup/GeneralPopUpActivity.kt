/*
 * Shows a two-button dialog-style screen whose title, body and button labels come from intent
 * extras stored under the companion keys. Pressing a button sets RESULT_CANCELED or RESULT_OK and
 * then finishes, so the caller learns the choice through the activity result. The presenter does
 * no work for this screen.
 */
package eus.euskotren.app.features.popup

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import app.di.BaseLocationActivity
import popup.PopUpHolder
import eus.euskotren.app.R
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class GeneralPopUpActivity: BaseLocationActivity<GeneralPopUpPresenter>(), PopUpHolder {

    override val presenter: GeneralPopUpPresenter by inject { parametersOf(this) }

    /*******************************
     * Private
     ******/

    private fun setupButtons() {
        findViewById<AppCompatTextView>(R.id.popUpButtonCancel).setOnClickListener {
            // The result has to be set before finish so that it reaches the caller.
            setResult(RESULT_CANCELED)

            finish()
        }

        findViewById<AppCompatTextView>(R.id.popUpButtonOk).setOnClickListener {
            setResult(RESULT_OK)

            finish()
        }
    }

    private fun populateTexts() {
        val extras = intent.extras

        // With no extras, the views keep their layout texts. A single missing key makes getString
        // return null, which clears that view's text.
        if (extras != null) {
            findViewById<AppCompatTextView>(R.id.popUpTitle).text = extras.getString(POP_UP_TITLE)
            findViewById<AppCompatTextView>(R.id.popUpText).text = extras.getString(POP_UP_TEXT)
            findViewById<AppCompatTextView>(R.id.popUpButtonCancel).text = extras.getString(POP_UP_BUTTON_CANCEL)
            findViewById<AppCompatTextView>(R.id.popUpButtonOk).text = extras.getString(POP_UP_BUTTON_OK)
        }
    }

    /******
     * Android API
     *******************************/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_general_pop_up)
    }

    override fun onViewsReady() {
        super.onViewsReady()

        populateTexts()
        setupButtons()
    }

    /**
     * These are the keys a caller must use when putting the texts into the launching intent.
     */
    companion object {
        const val POP_UP_TITLE = "POP_UP_TITLE"
        const val POP_UP_BUTTON_CANCEL = "POP_UP_BUTTON_CANCEL"
        const val POP_UP_BUTTON_OK = "POP_UP_BUTTON_OK"
        const val POP_UP_TEXT = "POP_UP_TEXT"
    }

}
