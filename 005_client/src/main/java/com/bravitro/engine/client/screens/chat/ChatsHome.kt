package com.bravitro.engine.client.screens.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.instancekeeper.getOrCreate
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.nav.HomeTabsComponent
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.screens.HomeTabsScreen
import com.bravitro.engine.client.screens.chats.ChatPanelState
import com.bravitro.engine.client.screens.chats.ChatScreenComponent
import kotlinx.coroutines.launch

/**
 * The home route: the home tabs over [ctx] with the account's chats (ChatScreenComponent) as the chat
 * index and the Chats tab. A picked chat, or one just started, goes to [onOpenChat] (its id and
 * whether it is read-only); the other panes come from the nav host.
 */
@Composable
fun ChatsHome(
    ctx: ComponentContext,
    store: AccountStateStore,
    onOpenChat: (sessionId: String, readOnly: Boolean) -> Unit,
    onOpenSettings: () -> Unit,
    settingsPane: @Composable () -> Unit,
    allFilesPane: @Composable () -> Unit,
    onOpenAllFiles: () -> Unit,
    projectsContent: @Composable ((() -> Unit)?) -> Unit,
) {
    val strings = LocalStringResolver.current
    // Kept by the route's instance keeper, so coming back to the home finds the same tabs and list.
    val home = ctx.instanceKeeper.getOrCreate("home.tabs") { HomeTabsComponent(ctx) }
    val chats = ctx.instanceKeeper.getOrCreate("home.chats") { ChatScreenComponent(ctx, store, strings) }
    val listState = chats.stateFlow.collectAsState().value.toListState()
    // A started chat is opened on the UI thread, where navigation runs.
    val scope = rememberCoroutineScope()
    val chatList: @Composable (openDrawer: (() -> Unit)?, onPicked: () -> Unit) -> Unit = { openDrawer, onPicked ->
        ChatIndexPane(
            state = listState,
            activeSessionId = null,
            onOpenChat = {
                onPicked()
                onOpenChat(it.sessionId, it.readOnly)
            },
            onLoadMore = chats::loadMore,
            onNewChat = { chats.newChat { id -> scope.launch { onOpenChat(id, false) } } },
            onRetry = chats::refreshIfIdle,
            onRenameChat = chats::renameChat,
            onDeleteChat = chats::deleteChat,
            onMemoryOffChat = chats::setChatMemoryOff,
            openDrawer = openDrawer,
        )
    }
    HomeTabsScreen(
        component = home,
        chatIndex = { onPicked -> chatList(null, onPicked) },
        onOpenSettings = onOpenSettings,
        settingsPane = settingsPane,
        allFilesPane = allFilesPane,
        onOpenAllFiles = onOpenAllFiles,
        chatsContent = { openDrawer -> chatList(openDrawer) {} },
        projectsContent = projectsContent,
    )
}

/** The list pane's state (ChatListState) for the component's twin ChatPanelState. */
internal fun ChatPanelState.toListState(): ChatListState = when (this) {
    ChatPanelState.Loading -> ChatListState.LoadingState
    is ChatPanelState.Failed -> ChatListState.FailedState(message)
    is ChatPanelState.Ready -> ChatListState.ReadyState(
        projectId, chats, filesOnOtherDevice, creating, refreshError, nextOffset, loadingMore, isRefreshing, loadMoreError,
    )
}
