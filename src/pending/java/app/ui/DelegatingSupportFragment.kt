package app.ui

import android.content.Intent
import android.view.View
import com.baturamobile.mvp.v4.FragmentDelegateV4

/**
 * Fragment which delegate functionality into a FragmentDelegate
 *
 */
abstract class DelegatingSupportFragment : androidx.fragment.app.e_2() {

    @Suppress("PrivatePropertyName")
    val viewsById: MutableMap<Int, View> = mutableMapOf()

    abstract val fragmentDelegate: FragmentDelegateV4?

    override fun g2(requestCode: Int, resultCode: Int, data: Intent?) {
        fragmentDelegate?.onActivityResult(requestCode, resultCode, data)
        super.g2(requestCode, resultCode, data)

    }

    override fun F2(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.F2(requestCode, permissions, grantResults)
        fragmentDelegate?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun s2() {
        super.s2()
        clearViews()
    }

    open fun clearViews() {
        viewsById.clear()
    }

}
