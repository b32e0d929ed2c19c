/*
 * Enumerates two place kinds for an incidence: transport or station.
 */
package eus.euskotren.app.features.incidences.data.model

enum class TypeIncidencePlace {
    TRANSPORT,
    STATION,
}
