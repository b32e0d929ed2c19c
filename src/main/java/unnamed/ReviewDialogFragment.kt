/*
 * Shows a rating dialog whose widgets forward rating changes and button taps to a
 * ReviewDialogPresenter, which calls back the show*State methods to switch between three layouts.
 * The theme and dismiss flag travel through fragment arguments: newInstance writes them, onCreate
 * reads them into notNull delegates, and onCreateDialog uses them afterwards. The fragment must
 * therefore be built with newInstance before it is shown. When dismissEnabled is false, the dialog
 * ignores outside touches, cancel requests and the back key.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.di.BaseFragment
import eus.euskotren.app.R
import com.google.android.material.button.MaterialButton
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import kotlin.properties.Delegates

class ReviewDialogFragment : BaseFragment<ReviewDialogPresenter>(), ReviewDialogView {

    /**
     * Reading this before onCreate assigns it throws, because Delegates.notNull holds no value
     * until then.
     */
    var dialogTheme: Int by Delegates.notNull()
    var dismissEnabled: Boolean by Delegates.notNull()

    companion object {
        // Storing both values in arguments lets Android recreate the fragment with the same theme
        // and flag.
        fun newInstance(theme: Int, dismissEnabled: Boolean): ReviewDialogFragment =
            ReviewDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt("KEY_DIALOG_THEME", theme)
                    putBoolean("KEY_DISMISS_ENABLED", dismissEnabled)
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_review_container, container, false)

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        // Sends the current rating and comment, but submitAndDismiss exits in every rating band,
        // so this button always closes the dialog.
        rootView.findViewById<MaterialButton>(R.id.dismissButton).setOnClickListener { view ->
            presenter.submitAndDismiss(
                rootView.findViewById<AppCompatRatingBar>(R.id.ratingBar).rating,
                rootView.findViewById<AppCompatEditText>(R.id.commentInput).text!!.toString()
            )
        }

        // Lets the presenter route by rating: exit at 0, feedback email for 0.1 to 3.0, store page
        // above that.
        rootView.findViewById<MaterialButton>(R.id.submitButton).setOnClickListener { view ->
            presenter.onSubmit(
                rootView.findViewById<AppCompatRatingBar>(R.id.ratingBar).rating,
                rootView.findViewById<AppCompatEditText>(R.id.commentInput).text!!.toString()
            )
        }

        rootView.findViewById<ConstraintLayout>(R.id.container).setOnClickListener {
            // Takes the click on the container without acting on it
            dismissEnabled
        }

        dialog?.run {
            // Consumes every back press, so back closes the dialog only when dismissEnabled is
            // true; returning true blocks the default cancel.
            setOnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && dismissEnabled) {
                    dialog.dismiss()
                }
                keyCode == KeyEvent.KEYCODE_BACK
            }
        }



        // Each rating change, whether from the user or from code, makes the presenter pick the
        // visible state again.
        rootView.findViewById<AppCompatRatingBar>(R.id.ratingBar).setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            presenter.updateRatingState(rating)
        }
    }

    /**
     * Koin passes this fragment as the presenter's view parameter.
     */
    override val presenter: ReviewDialogPresenter by inject<ReviewDialogPresenter> { parametersOf(this) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Both delegates are already set here, because onCreate runs before onCreateDialog.
        return Dialog(requireContext(), dialogTheme).apply {
            setCanceledOnTouchOutside(dismissEnabled)
            setCancelable(dismissEnabled)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws only when no arguments were set; a missing key yields 0 or false instead.
        dialogTheme = arguments?.getInt("KEY_DIALOG_THEME")!!
        dismissEnabled = arguments?.getBoolean("KEY_DISMISS_ENABLED")!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Used for ratings from 0.1 to 3.0: shows the comment field and help text, and the submit
     * button becomes send.
     */
    override fun showFeedbackState() {
        requireView().findViewById<MaterialButton>(R.id.dismissButton).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.messageText).visibility = View.VISIBLE
        requireView().findViewById<AppCompatEditText>(R.id.commentInput).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.messageText).setText(R.string.help_improve)
        requireView().findViewById<MaterialButton>(R.id.submitButton).setText(R.string.send)
    }

    /**
     * Used for ratings above 3.0: the comment field and message are hidden, and the submit button
     * gets the rating label.
     */
    override fun showThanksState() {
        requireView().findViewById<MaterialButton>(R.id.dismissButton).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.messageText).visibility = View.GONE
        requireView().findViewById<AppCompatEditText>(R.id.commentInput).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.messageText).setText(R.string.thanks)
        requireView().findViewById<MaterialButton>(R.id.submitButton).setText(R.string.rating)
    }

    /**
     * Used for a rating of 0: only the submit button stays visible, labelled to continue without
     * rating.
     */
    override fun showNoRatingState() {
        requireView().findViewById<MaterialButton>(R.id.dismissButton).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.messageText).visibility = View.GONE
        requireView().findViewById<AppCompatEditText>(R.id.commentInput).visibility = View.GONE
        requireView().findViewById<MaterialButton>(R.id.submitButton).setText(R.string.continue_without_rating)
    }

    /**
     * The presenter's onViewReady reads this to choose the first state, so the view must already
     * exist.
     */
    override val rating: Float
        get() = requireView().findViewById<AppCompatRatingBar>(R.id.ratingBar).rating
}
