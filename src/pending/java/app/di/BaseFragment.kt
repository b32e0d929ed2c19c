package app.di

import android.view.View
import com.baturamobile.mvp.v4.BasePresenterV4
import eus.euskotren.app.EuskotrenFragmentDelegate
import eus.euskotren.app.EuskotrenViewDelegate
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import app.ui.MvpSupportFragment
import app.ui.ScreenView

/**
 *
 * Contiene métodos genéricos que usarán todos los fragmentos.
 *
 */

abstract class BaseFragment<T : BasePresenterV4<out ScreenView>> : MvpSupportFragment<T>() {

    val viewCache = mutableMapOf<Int, View>()

    private val viewDelegate: EuskotrenViewDelegate by inject { parametersOf(n3()) }

    private val fragmentDelegate: EuskotrenFragmentDelegate by inject { parametersOf(n3()) }

    override fun initViews() {

    }

    override fun clearViews() {
        viewCache.clear()
    }

    override fun getFragmentDelegate(): EuskotrenFragmentDelegate = fragmentDelegate

    override fun getViewDelegate(): EuskotrenViewDelegate = viewDelegate

    override fun s2() {
        super.s2()
        clearViews()
    }


}
