package splashcontract

import app.ui.ScreenView

/** The splash screen: it loads the network's data, then asks for the language on a first run. */
interface SplashView : ScreenView {
    /**
     * Asks the user to pick the app's language.
     */
    fun showLanguageSelector()
}
