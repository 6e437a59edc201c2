@file:JvmName("ChatDefaults")

package com.bravitro.engine.client.screens.chat

/** Default title of the chats screen. */
const val TITLE = "Chats"

/** Refresh interval, in milliseconds. */
private const val REFRESH_INTERVAL_MS = 30_000L
