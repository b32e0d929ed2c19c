/*
 * Holds a mutable set of notification channel names, empty by default.
 */
package app.transit

data class NotificationsWrapperModel(val notificationsChannel: MutableSet<String> = mutableSetOf())
