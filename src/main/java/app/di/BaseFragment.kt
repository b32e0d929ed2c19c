/*
 * Base for fragments that get their view and fragment delegates from Koin, both built with the
 * hosting activity, and that empty a shared view cache whenever their view is destroyed.
 */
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

    /**
     * Koin resolves this lazily on first access, so requireActivity() runs at that moment and the
     * fragment must then be attached.
     */
    override val viewDelegate: EuskotrenViewDelegate by inject { parametersOf(requireActivity()) }

    override val fragmentDelegate: EuskotrenFragmentDelegate by inject { parametersOf(requireActivity()) }

    override fun initViews() {

    }

    override fun clearViews() {
        viewCache.clear()
    }



    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }


}
