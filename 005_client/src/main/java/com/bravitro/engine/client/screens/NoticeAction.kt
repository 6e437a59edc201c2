package com.bravitro.engine.client.screens

/**
 * An action control shown with a notice. The optional [testTag] lets an individual control
 * carry its own automation selector.
 */
public data class NoticeAction(
    val label: String,
    val onClick: () -> Unit,
    val testTag: String? = null,
    val enabled: Boolean = true,
)
