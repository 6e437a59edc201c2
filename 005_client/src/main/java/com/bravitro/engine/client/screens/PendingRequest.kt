package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable

/**
 * A pending request: its text and its attachments.
 */
@Immutable
data class PendingRequest(val text: String, val attachments: List<String>)
