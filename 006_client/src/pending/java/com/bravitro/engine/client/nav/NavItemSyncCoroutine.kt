package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.ChatSessionComponent
import kotlinx.coroutines.CoroutineScope

// Copies the nav item's title and expanded state into the chat session; a missing title skips the update.
internal class NavItemSyncCoroutine(
    private val source: Navigator.NavAction,
    private val session: ChatSessionComponent,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Source must be a NavItem: any other NavAction throws ClassCastException, and the cast lets
     * isExpanded be read afterwards.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        (source as Navigator.NavAction.NavItem).title?.let { title ->
            session.updateTitle(title, source.isExpanded)
        }
    }
}
