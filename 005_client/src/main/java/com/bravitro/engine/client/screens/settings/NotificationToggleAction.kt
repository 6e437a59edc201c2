/*
 * Adapts AppSettings.setRunNotifications to a (Boolean) -> Unit callback that forwards each
 * toggled value unchanged, so it can serve as a plain boolean listener.
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.client.theme.AppSettings

internal class NotificationToggleAction(private val receiver: AppSettings) : (Boolean) -> Unit {
    override operator fun invoke(value: Boolean) = applyRunNotifications(value)
    fun applyRunNotifications(value: Boolean): Unit = receiver.setRunNotifications(value)
}
