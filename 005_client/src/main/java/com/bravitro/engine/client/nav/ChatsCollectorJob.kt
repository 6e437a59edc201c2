/*
 * Collects app entry events for as long as the calling coroutine runs. It hands pending entries to
 * the chats component to open or start chats, and shows the Chats tab when an entry was used.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.chat.ChatsComponent
import kotlinx.coroutines.CoroutineScope

class ChatsCollectorJob(
    private val chats: ChatsComponent,
    private val tabs: HomeTabsComponent,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        AppEntries.entries.collect { evt ->
            if (evt.isEmpty()) return@collect
            // The entries come from takeEntries, not from the event value. dispatchEvents reports
            // whether any of them was handled.
            val consumed = dispatchEvents(
                AppEntries.takeEntries(),
                chats::openSessionById,
                chats::newChat,
                chats.navState,
            )
            // The Chats tab is selected before the dismiss call, and only when something was
            // consumed.
            if (consumed) {
                tabs.selectTab(HomeTab.Chats)
                tabs.dismiss()
            }
        }
    }
}
