/*
 * Draws one session row of a lazy list by casting the item at the index to SessionSummary and
 * handing it to ChatRow with the shared timestamp and selection. Only onSelect is bound to that
 * summary; the rename, delete and memory callbacks pass through unbound.
 */
package com.bravitro.engine.client.screens.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.client.UiTestTags

class SessionItemRenderer(
    private val items: List<Any?>,
    private val selectedSessionId: String?,
    private val extraAction: (() -> Unit)?,
    private val timestamp: Long,
    private val onSelect: (SessionSummary) -> Unit,
    private val onRename: (SessionSummary, String) -> Unit,
    private val onDelete: (SessionSummary) -> Unit,
    private val onMemoryOff: ((SessionSummary, Boolean) -> Unit)?
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Any item that is not a SessionSummary throws ClassCastException here.
        val summary = items[index] as SessionSummary
        // asMenuItem is true only when extraAction is null.
        ChatRow(
            chat = summary,
            nowMs = timestamp,
            selected = summary.sessionId == selectedSessionId,
            asMenuItem = extraAction == null,
            onOpen = { onSelect(summary) },
            modifier = Modifier.testTag(UiTestTags.chatsIndexRowKey(summary.sessionId)),
            onRename = onRename,
            onDelete = onDelete,
            onMemoryOff = onMemoryOff,
        )
    }
}
