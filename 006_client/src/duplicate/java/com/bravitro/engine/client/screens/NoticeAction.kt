/*
 * Groups an action's label, click callback, optional test tag and enabled flag, which defaults to
 * true.
 */
package com.bravitro.engine.client.screens

internal data class NoticeAction(
    val label: String,
    val onClick: () -> Unit,
    val testTag: String? = null,
    val enabled: Boolean = true,
)
