/*
 * Binds a presenter and a view delegate to a fragment and answers ScreenView calls from its
 * arguments and host activity. onCreate runs initViews before presenter.onCreate. onViewCreated
 * attaches lifecycles, calls presenter.onViewCreated, the onViewsReady hook and
 * presenter.onViewReady in that order, then binds the root view. The later lifecycle callbacks go
 * to the presenter after the superclass. onDestroyView notifies the presenter before it clears the
 * view cache.
 */
package app.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.baturamobile.mvp.v4.BasePresenterV4
import com.baturamobile.mvp.v4.ViewDelegateV4

abstract class MvpFragment<T> : DelegatingFragment(), ScreenView where T: BasePresenterV4<out ScreenView> {

    abstract val presenter : T?
    abstract val viewDelegate : ViewDelegateV4?

    // Forwards errors reported by the view delegate to the presenter
    private val errorListener = object : ViewDelegateV4.ErrorListener {
        override fun onError(typeError: ViewDelegateV4.TypeError, keyError: String) {
            onDelegateError(typeError, keyError)
        }
    }

    open fun onDelegateError(typeError: ViewDelegateV4.TypeError, keyError: String) {
        presenter?.onError(typeError, keyError)
    }

    /**
     * Both getters return the fragment arguments; savedInstanceState reaches the presenter only
     * through onCreate and onActivityCreated.
     */
    override fun getArgsBundle(): Bundle? = arguments

    override fun getRestoredBundle(): Bundle? = arguments

    override fun getHostActivity(): AppCompatActivity? {

        // A null activity gives null. A host that is not an AppCompatActivity makes the cast throw
        // ClassCastException.
        return activity as AppCompatActivity?
    }

    /**
     * Closes the whole host activity, not only this fragment.
     */
    override fun finish() {
        activity?.finish()
    }

    override fun setLoadingVisible(visible: Boolean) {
        viewDelegate?.setLoadingVisible(visible)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        presenter?.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        fragmentDelegate?.attachLifecycle(lifecycle)
        super.onViewCreated(view, savedInstanceState)
        presenter?.attachLifecycle(lifecycle)
        presenter?.onViewCreated()
        // Here the hook runs before presenter.onViewReady and before the view delegate is bound.
        onViewsReady()

        presenter?.onViewReady()
        fragmentDelegate?.attachLifecycle(lifecycle)
        viewDelegate?.attachLifecycle(lifecycle)
        // The view delegate is bound only when the root is a ViewGroup. A root that is a single
        // TextView leaves it unbound.
        if (view is ViewGroup) {
            viewDelegate?.bindView(view)
        }

    }

    open fun onViewsReady() {
    }

    /**
     * The fragment delegate gets the result first, then the presenter, then the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        fragmentDelegate?.onActivityResult(requestCode, resultCode, data)
        presenter?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Permission results go to the superclass and the fragment delegate only, not to the
     * presenter.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        fragmentDelegate?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter?.onActivityCreated(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        presenter?.onStart()
    }

    override fun onStop() {
        super.onStop()
        presenter?.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        presenter?.onLowMemory()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
    }

    /**
     * Presenter is told after the view is gone and before viewsById is emptied.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onDestroyView()
        clearViews()
    }

    override fun showError(message: String?, typeError: ViewDelegateV4.TypeError, e: Throwable?, keyError: String) {
        var msg = message
        // Blank messages such as "  " are replaced by the throwable's message. If both are
        // missing, the delegate gets null.
        if ( msg.isNullOrBlank()){
            msg = e?.message
        }
        viewDelegate?.showError(msg, e, typeError, keyError, errorListener)
    }

    abstract fun initViews()
}
