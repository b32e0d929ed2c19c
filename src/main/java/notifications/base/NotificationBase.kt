/*
 * Declares an interface that extends ScreenView and adds no members.
 */
package notifications.base

import app.ui.ScreenView

interface NotificationBase: ScreenView
