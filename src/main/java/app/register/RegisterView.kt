/*
 * Register screen's view contract; it adds nothing to ScreenView.
 */
package app.register

import app.ui.ScreenView

interface RegisterView : ScreenView
