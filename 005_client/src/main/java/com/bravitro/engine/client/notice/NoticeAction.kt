/*
 * Holds one notice button: its label text, test tag and click callback.
 */
package com.bravitro.engine.client.notice

import androidx.compose.runtime.Immutable
import com.bravitro.engine.client.strings.UiText

@Immutable
data class NoticeAction(
    val label: UiText,
    val testTag: String = "engine.notice.action",
    val onClick: () -> Unit,
)
