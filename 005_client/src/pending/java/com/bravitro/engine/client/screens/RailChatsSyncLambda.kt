package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bravitro.engine.client.nav.RailPane
import kotlinx.coroutines.CoroutineScope

internal class RailChatsSyncLambda(
    private val onChats: () -> Unit,
    private val railTab: State<RailPane?>,
    private val pane: MutableState<RailPane>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Reads the rail tab state and pushes a non-null value into pane; null leaves pane
        // unchanged.
        currentRailTab(railTab)?.let { (pane).setRailTab(it) }
        // State is read again here, so onChats fires only when the tab is Chats.
        if (currentRailTab(railTab) == RailPane.Chats) onChats()
    }
}
