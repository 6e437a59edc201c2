package com.bravitro.engine.client.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope

/**
 * While voice input is visible, switches the tracker to SEND unless sending is quiet.
 * Otherwise, in SEND mode, waits one frame, scrolls to the end and turns the mode off.
 */
internal class ListAutoScrollEffect(
    private val visibleItemTracker: VisibleItemTracker,
    private val listState: LazyListState,
    private val isVoiceVisible: State<Boolean>,
    private val sessionState: State<SessionDetailUiState>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (isVoiceVisible.value) {
            // Quiet sends leave the mode untouched, so voice input alone does not trigger a scroll
            // to the end.
            if (!sessionState.value.quietSend) visibleItemTracker.mode = PanelMode.SEND
            return
        }

        if (visibleItemTracker.mode != PanelMode.SEND) return
        // Waiting a frame lets the list lay out new items before scrolling. The mode is checked
        // again after this and after the scroll, because it can change while suspended.
        withFrameNanos {}
        if (visibleItemTracker.mode == PanelMode.SEND) listState.scrollToEnd()
        if (visibleItemTracker.mode == PanelMode.SEND) visibleItemTracker.mode = PanelMode.OFF
    }
}
