/*
 * Holds one notice button: its label, a test tag with a shared default, and its click handler.
 */
package com.bravitro.engine.client.notice2

import androidx.compose.runtime.Immutable
import com.bravitro.engine.client.strings.UiString

@Immutable
data class NoticeAction(
    val label: UiString,
    val testTag: String = "engine.notice.action",
    val onClick: () -> Unit,
)
