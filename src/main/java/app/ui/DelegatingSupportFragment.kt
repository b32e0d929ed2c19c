/*
 * Gives dialog fragments the same delegate forwarding and view cache. Activity results reach the
 * FragmentDelegateV4 before the superclass, and permission results reach it after. Each time the
 * view is destroyed, the cache is emptied.
 */
package app.ui

import android.content.Intent
import android.view.View
import com.baturamobile.mvp.v4.FragmentDelegateV4

/**
 * Fragment which delegate functionality into a FragmentDelegate
 *
 */
abstract class DelegatingSupportFragment : androidx.fragment.app.DialogFragment() {

    /**
     * Views cached by id. The map outlives each view, so onDestroyView clears it to keep no views
     * from a destroyed layout.
     */
    @Suppress("PrivatePropertyName")
    val viewsById: MutableMap<Int, View> = mutableMapOf()

    abstract val fragmentDelegate: FragmentDelegateV4?

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        fragmentDelegate?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        fragmentDelegate?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Open for subclasses; an override that skips super leaves viewsById filled.
     */
    open fun clearViews() {
        viewsById.clear()
    }

}
