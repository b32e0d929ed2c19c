/*
 * Marks the green-route selection screen as a ScreenView and adds no methods.
 */
package greenroutes

import app.ui.ScreenView

interface SelectGreenRouteContract : ScreenView
