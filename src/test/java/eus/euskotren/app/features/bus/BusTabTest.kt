package eus.euskotren.app.features.bus

import app.helpers.TransportMode
import eus.euskotren.app.BackendRule
import eus.euskotren.app.features.lines.awaitText
import eus.euskotren.app.features.lines.startMain
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BusTabTest {

    @get:Rule val rule = BackendRule()

    @Test
    fun busModeOpensOnTheThreeBusLines() {
        val main = startMain(TransportMode.BUS)
        val root = main.window.decorView

        awaitText(root, "A3911")
        awaitText(root, "Durango - Elorrio")
        awaitText(root, "Amorebieta - Galdakao")
    }
}
