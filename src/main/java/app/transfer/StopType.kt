/*
 * Kinds of route section, each carrying a fixed integer code.
 */
package app.transfer

enum class StopType(val code: Int) {
    START_STATION(1),STOP_STATION(2),BETWEEN_STATIONS(3),BETWEEN_LINES(4);
}
