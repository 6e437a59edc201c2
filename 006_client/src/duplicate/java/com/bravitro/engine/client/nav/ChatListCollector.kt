/*
 * Long-running suspend collector that passes queued entry links into the chat screen and switches
 * the home tabs. The collect call does not return while the flow stays open, so the launching
 * coroutine stays busy until it is cancelled or the flow completes.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.chats.ChatScreenComponent
import kotlinx.coroutines.CoroutineScope

/**
 * Collects [EntryLinkRouter.entries]. Whenever a non-empty list arrives, the queued entries are
 * dispatched into [chatScreen]; if one was opened, the Chats tab is selected.
 */
internal class ChatListCollector(
    private val chatScreen: ChatScreenComponent,
    private val tabs: HomeTabsComponent,
) : suspend (CoroutineScope) -> Unit {
    suspend fun runSuspend(scope: CoroutineScope) {
        EntryLinkRouter.entries.collect { entries ->
            if (entries.isNotEmpty()) {
                // The dispatcher reports whether any chat was opened, and a false result leaves
                // the current tab as it is.
                val opened =
                    dispatch(
                        EntryLinkRouter.drainEntries(),
                        chatScreen::openEntryChat,
                        chatScreen::newChat,
                        chatScreen.chatRouter,
                    )
                if (opened) {
                    tabs.selectTab(HomeTab.Chats)
                    tabs.clearSelection()
                }
            }
        }
    }

    override suspend fun invoke(p1: CoroutineScope) = runSuspend(p1)
}
