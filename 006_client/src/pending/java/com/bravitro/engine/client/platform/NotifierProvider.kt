package com.bravitro.engine.client.platform

import com.bravitro.engine.client.theme.AppearanceSettings

/** Process-wide notifier, gated by the user-facing AppearanceSettings run-notifications flag. */
val notifier: Notifier?
    get() =
        defaultNotifier()
            ?.takeIf { AppearanceSettings.runNotificationsFlow.value }
