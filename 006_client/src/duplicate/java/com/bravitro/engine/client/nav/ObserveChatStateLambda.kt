/*
 * Turns session state into chat screen refreshes: drained details are kept, mapped to a Boolean
 * state kind and deduplicated, and each later change calls refreshIfIdle.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.ChatSessionComponent
import com.bravitro.engine.client.screens.chats.ChatScreenComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop

/** Watches the state kind of [session] and refreshes [chatScreen] each time it changes. */
internal class ObserveChatStateLambda(
    private val session: ChatSessionComponent,
    private val chatScreen: ChatScreenComponent,
) {
    /** Collects the state-kind changes until cancelled; the initial value does not trigger a refresh. */
    suspend fun launchObserver(scope: CoroutineScope) {
        // Filtering comes before distinctUntilChanged, so undrained values never take part in
        // deduplication, and drop(1) skips the first distinct value; for example, true, true,
        // false, true refreshes twice.
        StateKindFlow(FilteredEntryFlow(session.state))
            .distinctUntilChanged()
            .drop(1)
            .collect(ChatRefreshCollector(chatScreen))
    }
}
