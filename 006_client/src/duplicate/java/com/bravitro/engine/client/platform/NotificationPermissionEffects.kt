package com.bravitro.engine.client.platform

import androidx.compose.runtime.Composable

/** Notification permission bootstrap; nothing to request on this platform. */
@Composable
internal fun NotificationPermissionEffect() {
}

/** Returns the [Notifier] for this platform; none here. */
internal fun defaultNotifier(): Notifier? = null
