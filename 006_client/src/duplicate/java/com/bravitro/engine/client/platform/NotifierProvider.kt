package com.bravitro.engine.client.platform

import com.bravitro.engine.client.theme.AppSettings

/** Process-wide notifier, gated by the user-facing AppSettings run-notifications flag. */
val notifier: Notifier?
    get() =
        defaultNotifier()
            ?.takeIf { AppSettings.runNotificationsFlow.value }
