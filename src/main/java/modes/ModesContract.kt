package modes

import app.ui.ScreenView

/** The screen where the user picks the transport mode. */
interface ModesContract : ScreenView
