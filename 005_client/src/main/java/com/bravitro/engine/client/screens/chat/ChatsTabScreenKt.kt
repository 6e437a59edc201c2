package com.bravitro.engine.client.screens.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.extensions.compose.subscribeAsState
import com.arkivanov.decompose.router.panels.ChildPanelsMode
import com.bravitro.engine.client.nav.ChatPanel
import com.bravitro.engine.client.nav.LocalIsDualPane
import com.bravitro.engine.client.notice.UnreachableNotice
import com.bravitro.engine.client.screens.MenuButton

/**
 * Key that identifies this screen's unreachable notice to UnreachableNotice.
 */
private const val unreachableChatsKey = "chats.unreachable"

@Composable
fun ChatsTabScreen(component: ChatsComponent, conversation: @Composable (ChatPanel, ComponentContext, Boolean, (@Composable () -> Unit)?) -> Unit, openDrawer: (() -> Unit)?=null, modifier: Modifier=Modifier) {
    val childPanels = component.childPanels.subscribeAsState()
    val chatsStateValue = component.chatsStateView.collectAsState()
    val chatPanel = childPanels.value.details?.configuration
    // The unreachable notice shows only while loading with no chat open; once a chat is selected
    // it hides even if loading continues.
    val showUnreachable = component.loading.collectAsState().value && childPanels.value.details == null
    UnreachableNotice(unreachableChatsKey, showUnreachable, component::requestRefresh)

    Box(modifier.fillMaxSize()) {
        // The panels mode follows the forced flag: dual-pane when set, single-pane otherwise.
        val showDualPane = LocalIsDualPane.current

        // Keyed on the flag, so the mode is set on first composition and again each time the flag
        // flips, not on every recomposition.
        LaunchedEffect(showDualPane) {
            component.setPanelsMode(
                if (showDualPane
                ) ChildPanelsMode.DUAL
                else ChildPanelsMode.SINGLE
            )
        }

        val refreshTicks = component.refreshTicks.collectAsState()
        val memoryEnabled = component.memoryEnabled.collectAsState()

        // Chat index pane content, placed by both layouts below.
        val indexContent: @Composable (drawerOpener: (() -> Unit)?) -> Unit = { drawerOpener ->
            ChatIndexPane(
                state = chatsStateValue.value,
                activeSessionId = chatPanel?.sessionId,
                onOpenChat = component::openChat,
                onLoadMore = component::loadMore,
                openedCount = refreshTicks.value,
                onNewChat = component::newChat,
                onRetry = component::resetRetryAndLoad,
                onRenameChat = component::renameChat,
                onDeleteChat = component::deleteChat,
                onMemoryOffChat = if (memoryEnabled.value) component::setChatMemoryOff else null,
                openDrawer = drawerOpener
            )
        }

        if (showDualPane) {
            // Dual pane: the chat index beside a new-chat draft until a chat is selected, then
            // beside the selected chat.
            Row(Modifier.fillMaxSize()) {
                Box(Modifier.weight(1f).fillMaxSize()) {
                    indexContent(openDrawer)
                }
                Box(Modifier.weight(1f).fillMaxSize()) {
                    // With no selected chat the draft uses component.draftContext, so the draft keeps
                    // its state separately from any opened chat's context.
                    if (childPanels.value.details == null) {
                        // The third argument is false in dual pane and true in single pane, and no
                        // action slot is passed in dual pane.
                        conversation(ChatPanel("new-chat-draft"), component.draftContext, false, null)
                    }
                    childPanels.value.details?.let { details ->
                        conversation(details.configuration, details.instance, false, null)
                    }
                }
            }
        } else {
            // Single pane: the selected chat, or the chat index when none is selected.
            if (chatPanel == null) {
                indexContent(openDrawer)
            } else {
                // The drawer button is built only when openDrawer is given; with null the
                // conversation gets no leading action.
                // chatPanel is read from childPanels.value.details, so reaching this branch means
                // details is non-null and requireNotNull cannot throw here.
                conversation(chatPanel, requireNotNull(childPanels.value.details).instance, true, openDrawer?.let { @Composable { MenuButton(it) } })
            }
        }
    }
}
