/*
 * Draws the session row at a lazy-list index as a ChatRow tagged by index, whose tap opens that
 * session's history through a remembered callback.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.screens.chat.ChatRow

class SessionItemRenderer(
    private val sessions: List<SessionSummary>,
    private val state: ProjectFolderState,
    private val nowMillis: Long,
    private val controller: ProjectController,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val session = sessions[i]
        // Phase is kept only if liveness is a LivePhase and this is the latest session, with no
        // terminal classification and not read-only; otherwise it is null.
        val phase = (state.liveness as? LiveChatSource.LivePhase)?.takeIf {
            session.sessionId == state.latestSessionId &&
                session.terminalClassification == null && !session.readOnly
        }
        // A null phase leaves liveLabel null; otherwise its label is resolved with the current
        // string resolver.
        val phaseLabel = phase?.let { resolveLabel(it.label(), LocalStringResolver.current) }
        val fresh = remember(controller, session) { SessionActionCallback(controller, session) }
        ChatRow(
            chat          = session,
            nowMs         = nowMillis,
            onOpen        = fresh,
            modifier      = Modifier.testTag(UiTestTags.projectDetailSessionItemKey(i)),
            liveLabel     = phaseLabel,
        )
    }
}
