package contracts

import app.ui.ScreenView

/** The choice of the transport mode an incidence report is about. */
interface SelectTransportModel : ScreenView
