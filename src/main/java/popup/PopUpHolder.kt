package popup

import app.ui.ScreenView

/** A popup that shows a title, a text and two buttons. */
interface PopUpHolder : ScreenView
