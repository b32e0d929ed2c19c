package app.helpers

import eus.euskotren.app.R

/** The app's settings that hold for every screen: the selected transport mode and its themes. */
object AppSettings {

    /** NORMAL screens have a toolbar; FULLSCREEN ones (the splash) have none. */
    enum class ThemeMode { NORMAL, FULLSCREEN }

    private var mode: TransportMode = TransportMode.ALL_MODES_WAY

    /** The transport mode the app shows. */
    fun currentMode(): TransportMode = mode

    object TransportModesDefaults {

        fun setMode(transportMode: TransportMode) {
            mode = transportMode
        }

        /** The activity theme of [transportMode]. */
        fun themeFor(transportMode: TransportMode, themeMode: ThemeMode = ThemeMode.NORMAL): Int =
            if (themeMode == ThemeMode.FULLSCREEN) R.style.Theme_Euskotren_FullScreen else when (transportMode) {
                TransportMode.RAIL_WAY -> R.style.Theme_Euskotren_RailWay
                TransportMode.BUS -> R.style.Theme_Euskotren_Bus
                TransportMode.BILBAO_TRAM -> R.style.Theme_Euskotren_BilbaoTram
                TransportMode.VITO_TRAM -> R.style.Theme_Euskotren_VitoTram
                TransportMode.FUNI_REINETA -> R.style.Theme_Euskotren_FuniReineta
                TransportMode.ALL_MODES_WAY -> R.style.Theme_Euskotren
            }

        /** The dialog theme of [transportMode]. */
        fun themeDialog(transportMode: TransportMode): Int = when (transportMode) {
            TransportMode.RAIL_WAY, TransportMode.FUNI_REINETA -> R.style.DialogsThemeBlueTheme
            TransportMode.BILBAO_TRAM, TransportMode.VITO_TRAM -> R.style.DialogsThemeGreenTheme
            TransportMode.BUS -> R.style.DialogsThemeBusTheme
            TransportMode.ALL_MODES_WAY -> R.style.DialogsThemeGreyBlueTheme
        }
    }
}
