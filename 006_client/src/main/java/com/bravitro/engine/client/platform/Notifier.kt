package com.bravitro.engine.client.platform

/**
 * Posts local notifications. Call sites obtain it through [notifier], which
 * is gated by [com.bravitro.engine.client.theme.AppearanceSettings.runNotificationsFlow].
 */
interface Notifier {
    /**
     * Sends a local notification.
     */
    fun sendNotification(title: String, body: String, tag: String)
}
