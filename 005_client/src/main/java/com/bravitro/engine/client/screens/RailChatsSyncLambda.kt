/*
 * Suspending function object that copies the rail's selected destination into pane when one is
 * set, then calls onChats if that destination is Chats.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bravitro.engine.client.nav.NavDestination
import kotlinx.coroutines.CoroutineScope

internal class RailChatsSyncLambda(
    private val onChats: () -> Unit,
    private val railTab: State<NavDestination?>,
    private val pane: MutableState<NavDestination>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null rail tab leaves pane as it was.
        railTab.value?.let { pane.value = it }
        if (railTab.value == NavDestination.Chats) onChats()
    }
}
