package com.bravitro.engine.client.platform

import com.bravitro.engine.client.theme.AppSettings

/**
 * Returns the sink only when one exists and the user has turned the setting on.
 */
fun feedbackSinkIfEnabled(): FeedbackSink? {
    val sink = defaultNotifier() ?: return null
    // The sink is looked up before the setting is read, so both must allow it.
    if (!AppSettings.runNotificationsFlow.value) return null
    return sink
}
