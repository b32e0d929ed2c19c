/*
 * Binds a presenter and a view delegate to an activity and answers ScreenView calls for them.
 * onCreate picks the argument bundle, runs initViews, attaches both lifecycles and only then calls
 * presenter.onCreate. Only the layout-id setContentView runs onViewsReady, binds the content root
 * to the view delegate and then calls presenter.onViewReady. Errors go from showError to the view
 * delegate, which can report back through errorListener to presenter.onError.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.baturamobile.mvp.v4.BasePresenterV4
import com.baturamobile.mvp.v4.ViewDelegateV4

abstract class MvpActivity<T> : DelegatingActivity(), ScreenView where T: BasePresenterV4<out ScreenView> {

    abstract val presenter : T?
    abstract val viewDelegate : ViewDelegateV4?

    private var savedBundle : Bundle? = null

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
     * Returns savedBundle, or the current intent's extras while savedBundle is still null.
     */
    override fun getArgsBundle(): Bundle? {
        return savedBundle ?: intent.extras
    }

    override fun getRestoredBundle(): Bundle? {
        return savedBundle ?: intent.extras
    }

    override fun getHostActivity(): AppCompatActivity? {
        return this
    }

    override fun getContext(): Context? {
        return this
    }

    override fun setLoadingVisible(visible: Boolean) {
        viewDelegate?.setLoadingVisible(visible)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Runs DelegatingActivity.onCreate first, so the activity delegate gets the lifecycle
        // before the presenter and view delegate do.
        super.onCreate(savedInstanceState)

        // Intent extras win over saved state. A recreated activity whose intent has extras keeps
        // those extras as savedBundle, and its saved state is not used here.
        if (intent.extras != null){
            savedBundle = intent.extras
        }else{
            if (savedInstanceState != null){
                savedBundle = savedInstanceState
            }
        }
        initViews()

        presenter?.attachLifecycle(lifecycle)
        viewDelegate?.attachLifecycle(lifecycle)

        presenter?.onCreate(savedInstanceState)
    }

    /**
     * Presenter sees the result before the activity delegate and the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        presenter?.onActivityResult(requestCode, resultCode, data)
        activityDelegate?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun setContentView(layoutResId: Int) {
        super.setContentView(layoutResId)
        onViewsReady()
        viewDelegate?.bindView(findViewById(android.R.id.content))
        presenter?.onViewReady()
    }

    /**
     * Copies savedBundle into outState before the presenter writes, so a presenter key with the
     * same name replaces the copied value.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        savedBundle?.let {
            outState.putAll(it)
        }
        presenter?.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        presenter?.onStart()
    }

    override fun onStop() {
        super.onStop()
        presenter?.onStop()
    }

    /**
     * Only null or empty messages fall back to the throwable's message. A message of spaces is
     * passed as it is, and with no throwable the delegate gets null.
     */
    override fun showError(message: String?, typeError: ViewDelegateV4.TypeError, e: Throwable?, keyError: String) {
        var msg = message
        if ( msg.isNullOrEmpty()){
            msg = e?.message

        }
        viewDelegate?.showError(msg, e, typeError, keyError, errorListener)

    }

    abstract fun initViews()

    open fun onViewsReady() {
    }

}
