/*
 * The calls the incidences presenter uses to update the screen, launch for a result, and reach its
 * Fragment.
 */
package app.incidences

import androidx.fragment.app.Fragment
import app.ui.ScreenView
import app.sections.DynamicSection

interface IncidencesView : ScreenView {

    fun showIncidenceSent()

    fun showDynamicSections(dynamicSections: List<DynamicSection>)

    fun launchForResult()

    fun asFragment(): Fragment

    fun showOptions()

}
