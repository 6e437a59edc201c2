package com.bravitro.engine.client.screens

import com.bravitro.engine.client.platform.onlineFlow

/** The device's network state as the chat reads it before reopening by itself (ChatReconnectTask). */
object NetworkMonitor {
    fun isOnline(): Boolean = onlineFlow.value
}
