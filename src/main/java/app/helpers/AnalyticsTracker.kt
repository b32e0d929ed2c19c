/*
 * Reports app usage events to Firebase Analytics. Each public method fixes an event name and,
 * where it has parameters, packs them into a Bundle. Every method except logSearchHour then hands
 * the name and Bundle to logEvent; logSearchHour calls Firebase itself. The object keeps no state,
 * and the Firebase instance is looked up again from the given Context on every call. Line, mode
 * and stop views log events whose names are built at run time through sanitizeName and
 * lowercasing, so each distinct name becomes its own event rather than a parameter value.
 */
package app.helpers

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import org.joda.time.DateTime
import java.util.Locale

object AnalyticsTracker {

    /**
     * Collapses every run of characters outside ASCII letters and digits into one underscore, so
     * accented letters are replaced too. For example, "Centro - Sur" becomes "Centro_Sur", and a
     * leading or trailing space leaves a leading or trailing underscore.
     */
    private fun String.sanitizeName(): String = Regex("[^a-zA-Z0-9]+").replace(this, "_")

    /**
     * A null bundle logs the event with no parameters.
     */
    private fun logEvent(context: Context, name: String, bundle: Bundle?) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics.logEvent(name, bundle)
    }

    fun logInteractiveMapOpened(context: Context) {
        logEvent(context, "estadisticas_mapa_interactivo", null)
    }

    fun logMapLine(context: Context, lineCode: Int) {
        val bundle = Bundle().apply {
            putString("line_code", lineCode.toString())
        }
        logEvent(context, "map_line", bundle)
    }

    fun logSosRegistered(context: Context, registered: Boolean) {
        val bundle = Bundle().apply {
            putString("registrado", registered.toString())
        }
        logEvent(context, "estadisticas_sos_deiak", bundle)
    }

    fun logScheduleSearch(context: Context, mode: String, courseStationOriginName: String, courseStationDestinationName: String) {
        // Uppercasing with Locale.ROOT keeps the values the same whatever the device language.
        // Station names are not sanitized, so spaces stay: mode "rail" from "Plaza Norte" to "Sur"
        // gives "RAIL_PLAZA NORTE", "RAIL_SUR" and "RAIL_PLAZA NORTE_SUR".
        val origen = "${mode.uppercase(Locale.ROOT)}_${courseStationOriginName.uppercase(Locale.ROOT)}"
        val destino = "${mode.uppercase(Locale.ROOT)}_${courseStationDestinationName.uppercase(Locale.ROOT)}"
        val trayecto = "${mode.uppercase(Locale.ROOT)}_${courseStationOriginName.uppercase(Locale.ROOT)}_${courseStationDestinationName.uppercase(Locale.ROOT)}"
        val bundle = Bundle().apply {
            putString("origen", origen)
            putString("destino", destino)
            putString("trayecto", trayecto)
        }
        logEvent(context, "estadisticas_horarios", bundle)
    }

    fun logFavoriteTrip(context: Context) {
        logEvent(context, "favoritos_trayecto_seleccionado", null)
    }

    fun logFavoriteStop(context: Context) {
        logEvent(context, "favoritos_parada_seleccionado", null)
    }

    fun logIncivismReport(context: Context, incidenceType: String) {
        val bundle = Bundle().apply {
            putString("tipo", incidenceType)
        }
        logEvent(context, "estadisticas_incivismo", bundle)
    }

    fun logLineView(context: Context, lineName: String) {
        // sanitizeName runs before lowercasing, so "L3 / Norte" becomes "linea_L3_Norte" and then
        // "linea_l3_norte".
        val eventName = ("linea_" + lineName.sanitizeName()).lowercase(Locale.ROOT)
        logEvent(context, eventName, null)
    }

    fun logNearestDeparture(context: Context, mode: String, courseStationOriginName: String) {
        val nombre = "${mode.uppercase(Locale.ROOT)}_${courseStationOriginName.uppercase(Locale.ROOT)}"
        val bundle = Bundle().apply {
            putString("nombre", nombre)
        }
        logEvent(context, "estadisticas_prox_salida", bundle)
    }

    fun logNearestDepartureNearby(context: Context, mode: String, courseStationOriginName: String) {
        val nombre = "${mode.uppercase(Locale.ROOT)}_${courseStationOriginName.uppercase(Locale.ROOT)}"
        val bundle = Bundle().apply {
            putString("nombre", nombre)
        }
        logEvent(context, "estadisticas_prox_salida_cercana", bundle)
    }

    fun logAdviseOpened(context: Context) {
        // Unlike the other events without parameters, this one passes an empty Bundle instead of
        // null.
        logEvent(context, "open_advise", Bundle())
    }

    fun logQrScan(context: Context) {
        logEvent(context, "estadisticas_qrs", null)
    }

    fun logRating(context: Context, rating: Float) {
        val bundle = Bundle().apply {
            // The rating goes out twice, as text and as a number: 4.5f gives "4.5" and 4.5.
            putString("num_text", rating.toString())
            putDouble("num", rating.toDouble())
        }
        logEvent(context, "estadisticas_valoraciones", bundle)
    }

    fun logSearchHour(context: Context, date: DateTime) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val bundle = Bundle().apply {
            // hourOfDay reads 0 to 23 in the DateTime's own time zone, which need not be the
            // device's.
            putInt("hora", date.hourOfDay().get())
        }
        firebaseAnalytics.logEvent("hora_busqueda", bundle)
    }

    fun logModeView(context: Context, serviceName: String) {
        val eventName = ("modo_" + serviceName.sanitizeName()).lowercase(Locale.ROOT)
        logEvent(context, eventName, null)
    }

    fun logSignUp(context: Context, provider: String) {
        val bundle = Bundle().apply {
            putString("provider", provider)
        }
        logEvent(context, "sign_up", bundle)
    }

    fun logSignUpIncomplete(context: Context, provider: String) {
        val bundle = Bundle().apply {
            putString("provider", provider)
        }
        logEvent(context, "sign_up_incomplete", bundle)
    }

    fun logStopView(context: Context, stopName: String) {
        val eventName = ("parada_" + stopName.sanitizeName()).lowercase(Locale.ROOT)
        logEvent(context, eventName, null)
    }
}
