package popup

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import app.di.BaseLocationActivity
import app.errors.DataCallback
import eus.euskotren.app.R
import eus.euskotren.app.features.various.view.basePopUp.BasePopUpPresenter
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import unnamed.LocationSuccess

/** A popup with a title, a message, an action button and a cancel button; it keeps the user's location for its presenter. */
abstract class BasePopUpActivity : BaseLocationActivity<BasePopUpPresenter>(), BasePopUpContract {

    override val presenter: BasePopUpPresenter by inject { parametersOf(this) }

    /** Fills the popup from the [extras] it was opened with. */
    abstract fun onSetupContent(extras: Bundle?)

    /**
     * Each call replaces the button's text and click handler. Visibility is left to
     * [showActionButton].
     */
    fun setActionButton(text: String, callback: DataCallback<Unit>) {
        findViewById<AppCompatTextView>(R.id.acceptButton).text = text
        findViewById<AppCompatTextView>(R.id.acceptButton).setOnClickListener { callback.handle(Unit) }
    }

    fun showActionButton() {
        findViewById<AppCompatTextView>(R.id.acceptButton).visibility = View.VISIBLE
    }

    /**
     * Cancel always just closes the popup. The subclass fills the rest from the opening intent's
     * extras, which may be null.
     */
    override fun showContent() {
        findViewById<AppCompatTextView>(R.id.cancelButton).setOnClickListener { finish() }
        onSetupContent(intent.extras)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_pop_up)
        // Only a successful state with a non-null location reaches the presenter. Other states and
        // null locations are ignored.
        startLocation(Observer { state ->
            if (state is LocationSuccess) state.location?.let { presenter.saveLocation(it) }
        })
    }
}
