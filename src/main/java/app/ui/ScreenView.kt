package app.ui

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.baturamobile.mvp.v4.ViewDelegateV4

/**
 * View abstraction, creates an abstraction between view or presenter and platform
 */
interface ScreenView {

    /**
     * Either bundle may be null, for example when there are no extras or arguments and no saved
     * state.
     */
    fun getArgsBundle(): Bundle?
    fun getRestoredBundle(): Bundle?
    fun getHostActivity(): AppCompatActivity?
    fun finish()
    /**
     * Nullable because a fragment returns null here while detached.
     */
    fun getContext(): Context?

    fun showError(message: String?, typeError: ViewDelegateV4.TypeError, e: Throwable?, keyError: String = "")
    fun setLoadingVisible(visible: Boolean)

}
