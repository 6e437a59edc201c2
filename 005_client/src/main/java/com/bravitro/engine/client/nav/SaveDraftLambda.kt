package com.bravitro.engine.client.nav

import com.bravitro.engine.client.nav.EngineRootComponent.ChildScreen
import com.bravitro.engine.client.screens.ChatViewModel
import kotlinx.coroutines.CoroutineScope

// Passes the detail screen's media selection, if any, to the chat view model.
internal class SaveDraftLambda(
    private val screen: ChildScreen,
    private val session: ChatViewModel,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        // The cast throws ClassCastException unless the screen is a SessionDetailScreen.
        val entry = screen as ChildScreen.SessionDetailScreen
        // Nothing is set when no media operation id is present.
        entry.mediaOperationId?.let { id ->
            session.setDraftSelection(id = id, isImage = entry.mediaIsImage)
        }
    }
}
