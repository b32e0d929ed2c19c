package app.transit2

/** A bus line of the bus tab: its title, its description and the url of its timetable PDF. */
data class BusLineItem(val title: String, val description: String, val url: String)
