package com.bravitro.engine.client.platform

import androidx.compose.runtime.Composable

/** No notifier is available on this platform. */
fun defaultNotifier(): FeedbackSink? = null

/** No-op: there is no notification permission to request on this platform. */
@Composable
fun NotificationPermissionEffect() {
}
