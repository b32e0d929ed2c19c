/*
 * Adds loading and error overlays to a screen's root view and switches them on and off. bindView
 * must come first: it keeps the context and inflates both layouts, hidden, into the given view.
 * Until that happens, showError and setLoadingVisible do nothing. showError sets the button labels
 * and message, keeps the error type and a weak callback, and shows the error container. The retry
 * button sends that type back to the callback and hides the container. setLoadingVisible shows a
 * touch-blocking overlay and plays a Lottie animation.
 */
package eus.euskotren.app

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.helpers.ErrorMessages
import app.helpers.ErrorType
import com.airbnb.lottie.LottieAnimationView
import com.baturamobile.mvp.v4.ViewDelegateV4
import java.lang.ref.WeakReference

class EuskotrenViewDelegate(activity: WeakReference<Activity?>) :
    ViewDelegateV4(activity) {
    private var context: Context? = null
    /**
     * Held weakly so the overlay does not keep the listener alive; each showError replaces it.
     */
    private var buttonCallback: WeakReference<ViewDelegateV4.ErrorListener>? = null

    private var loadingContainer: View? = null
    private var loadingAnimation: LottieAnimationView? = null
    /**
     * Type of the last error shown; retry passes it back to the callback.
     */
    private var currentErrorType: ViewDelegateV4.TypeError? = null
    private var errorContainer: View? = null
    private var errorMessage: AppCompatTextView? = null
    private var cancelButton: AppCompatTextView? = null
    private var retryButton: AppCompatTextView? = null

    /**
     * Does nothing if no error has been shown or the callback was garbage-collected; otherwise
     * calls onError with the stored type and an empty key, then hides the overlay.
     */
    private val retryClickListener: View.OnClickListener =
        View.OnClickListener { view: View? ->
            if (this.buttonCallback == null || this.buttonCallback!!.get() == null || this.currentErrorType == null) {
                return@OnClickListener
            }
            val callback = this.buttonCallback!!.get()
            callback!!.onError(this.currentErrorType!!, "")

            errorContainer!!.visibility = View.GONE
        }

    /**
     * Compares the key with the string form of ErrorType.SPLASH.
     */
    private fun isSplash(tag: String?): Boolean {
        return tag == ErrorType.SPLASH.toString()
    }

    public override fun bindView(view: View?) {
        super.bindView(view)

        // Set before the guard below, so the context is kept even when the overlays are not built.
        context = view?.context

        // Returning here leaves every overlay field null, which makes later showError and
        // setLoadingVisible calls no-ops.
        if (view == null || getActivityReference().get() == null) {
            return
        }

        //Create the needed views for error or loading states.
        createLoadingView(view)
        createErrorView(view)
    }

    public override fun showError(
        message: String?,
        throwable: Throwable?,
        typeError: ViewDelegateV4.TypeError,
        keyError: String,
        buttonErrorCallback: ViewDelegateV4.ErrorListener
    ) {
        if (errorMessage == null || retryButton == null) {
            return
        }

        var textButtonError: String? = null
        // Cancel starts hidden on every call; only a retry error whose key is not the splash key
        // shows it.
        cancelButton?.visibility = View.GONE

        when (typeError) {
            ViewDelegateV4.TypeError.ERROR_RETRY -> {
                // textButtonError is never assigned, so without a context the button label is set
                // to null.
                retryButton!!.setText(if (context != null) context!!.getString(R.string.retry) else textButtonError)
                if (!isSplash(keyError)) {
                    cancelButton!!.visibility = View.VISIBLE
                }
            }

            // Any other type leaves the button label from the previous call unchanged.
            ViewDelegateV4.TypeError.ERROR_OK -> retryButton!!.setText(if (context != null) context!!.getString(R.string.ok) else textButtonError)
            else -> {}
        }

        currentErrorType = typeError

        // Get message of error
        var errorMessageToShow: String? = ""
        //With both keys set, or none, the message comes from the throwable;
        //otherwise it comes from the non-blank key
        if (throwable != null) {
            // Example: throwable set, message "timeout", key "" means the second branch runs and
            // "timeout" is looked up as a key instead of being shown as is.
            if (!keyError.isBlank() && (message != null && !message.isBlank())) {
                errorMessageToShow = ErrorMessages.getErrorMessage(context!!, throwable)
            } else if (message != null && !message.isBlank()) {
                errorMessageToShow = ErrorMessages.getErrorMessageByKey(context!!, message)
            } else if (!keyError.isBlank()) {
                errorMessageToShow = ErrorMessages.getErrorMessageByKey(context!!, keyError)
            } else {
                errorMessageToShow = ErrorMessages.getErrorMessage(context!!, throwable)
            }
        } else {
            // Without a throwable the message is shown verbatim and the key is ignored.
            errorMessageToShow = message
        }
        errorMessage!!.setText(errorMessageToShow)


        this.buttonCallback = WeakReference(buttonErrorCallback)

        //Show the error view.
        errorContainer!!.visibility = View.VISIBLE
    }

    private fun createErrorView(view: View?) {
        val layoutInflater = LayoutInflater.from(
            getActivityReference().get()
        )
        // With attachToRoot true, inflate returns the passed root, so the container is looked up
        // inside it; the view must be a ViewGroup or the cast throws.
        val viewInflate = layoutInflater.inflate(R.layout.layout_error, view as ViewGroup, true)
            .findViewById<View?>(R.id.le_container)

        errorContainer = viewInflate

        errorMessage = errorContainer!!.findViewById<AppCompatTextView?>(R.id.errorMessageText)
        cancelButton = errorContainer!!
            .findViewById<AppCompatTextView?>(R.id.errorCancelButton)
        if (cancelButton != null) {
            // Label falls back to null when bindView got no context.
            cancelButton!!.setText(if (context != null) context!!.getString(R.string.cancel) else null)
        }
        if (cancelButton != null) {
            // Cancel only hides the overlay and never notifies the stored callback.
            cancelButton!!.setOnClickListener(
                View.OnClickListener { clickedView: View? ->
                    errorContainer!!.visibility = View.GONE
                })
        }
        retryButton = errorContainer!!
            .findViewById<AppCompatTextView?>(R.id.errorActionButton)

        retryButton?.setOnClickListener(retryClickListener)

        // The overlay stays hidden until showError makes it visible.
        errorContainer!!.visibility = View.GONE
    }

    private fun createLoadingView(view: View?) {
        val layoutInflater = LayoutInflater
            .from(getActivityReference().get())
        // Inflated into the same root before the error layout, so it is added as an earlier child.
        loadingContainer = layoutInflater
            .inflate(R.layout.layout_loading, view as ViewGroup, true)
            .findViewById<View?>(R.id.ly_loading_container)
        loadingContainer?.setOnTouchListener(
            View.OnTouchListener { touchedView: View?, motionEvent: MotionEvent? ->
                // Consume touches while the loading view is shown
                return@OnTouchListener true
            })


        loadingAnimation = loadingContainer!!.findViewById<LottieAnimationView?>(R.id.le_animation)
        // Starts hidden until setLoadingVisible(true) is called.
        loadingContainer!!.visibility = View.GONE
    }

    public override fun setLoadingVisible(show: Boolean) {
        // No-op until bindView has built the overlay.
        if (loadingContainer == null || loadingAnimation == null) {
            return
        }

        if (show) {
            loadingContainer!!.visibility = View.VISIBLE
            //Set up the animation only if none is set yet.
            if (loadingAnimation!!.animation == null) {
                loadingAnimation!!
                    .setAnimation(R.raw.loading_dots)
                loadingAnimation!!.setSpeed(2.5f)
                // After the first play it repeats 50 more times and then stops, while the
                // container stays visible until hidden.
                loadingAnimation!!.setRepeatCount(50)
            }

            loadingAnimation!!.playAnimation()
        } else {
            loadingContainer!!.visibility = View.GONE
            // Cancelling on hide keeps the animation from running behind a hidden view; the
            // animation stays set, so the next show reuses it.
            loadingAnimation!!.cancelAnimation()
        }
    }
}
