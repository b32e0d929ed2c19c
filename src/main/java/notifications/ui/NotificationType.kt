/*
 * Declares a five-value enum with no fields or methods of its own.
 */
package notifications.ui

enum class NotificationType {
    RAILWAY_BILBAO_NOTIF, TRAIN_NOTIF, RAILWAY_VITO_NOTIF, BUS_NOTIF,ALL_NOTIF
}
