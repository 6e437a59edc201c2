package com.bravitro.engine.client.screens.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.extensions.compose.subscribeAsState
import com.arkivanov.essenty.instancekeeper.getOrCreate
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.afk.AfkModeMonitor
import com.bravitro.engine.client.nav.AfkStatusLoader
import com.bravitro.engine.client.nav.SetAfkModeCoroutine
import com.bravitro.engine.client.nav.ChatsCollectorJob
import com.bravitro.engine.client.nav.HomeTabsComponent
import com.bravitro.engine.client.nav.ListClosedRef
import com.bravitro.engine.client.nav.ListOpenedRef
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.screens.HomeTabsScreen
import kotlinx.coroutines.launch

/**
 * The home route: the home tabs over [ctx] with the account's chats (ChatsComponent) as the chat
 * index and the Chats tab. A chat the list opens (picked, just started) goes to [onOpenChat] (its id
 * and whether it is read-only) and the list returns to its index; the other panes come from the nav host.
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
    // An expired session needs nothing here: the auth state moves the stack to sign-in.
    val chats = ctx.instanceKeeper.getOrCreate("home.chats") { ChatsComponent(ctx, store, onSignedOut = {}, strings = strings) }
    val listState = chats.chatsStateView.collectAsState().value
    // A chat's memory switch shows only while the account lets chats remember.
    val memoryEnabled = chats.memoryEnabled.collectAsState().value
    val opened = chats.childPanels.subscribeAsState().value.details?.configuration
    LaunchedEffect(opened) {
        if (opened == null) return@LaunchedEffect
        onOpenChat(opened.sessionId, opened.readOnly)
        chats.showChatIndex()
    }
    // While the home shows, what is stale lists again; leaving it drops a waiting retry.
    DisposableEffect(chats) {
        ListOpenedRef(chats)()
        onDispose(ListClosedRef(chats))
    }
    // Entries delivered to the app (a chat link, a compose link, a share) open here while the home shows.
    LaunchedEffect(chats, home) { ChatsCollectorJob(chats, home)(this) }
    val chatList: @Composable (openDrawer: (() -> Unit)?, onPicked: () -> Unit) -> Unit = { openDrawer, onPicked ->
        ChatIndexPane(
            state = listState,
            activeSessionId = null,
            onOpenChat = {
                onPicked()
                chats.openChat(it)
            },
            onLoadMore = chats::loadMore,
            onNewChat = chats::newChat,
            onRetry = chats::resetRetryAndLoad,
            onRenameChat = chats::renameChat,
            onDeleteChat = chats::deleteChat,
            onMemoryOffChat = if (memoryEnabled) chats::setChatMemoryOff else null,
            openDrawer = openDrawer,
        )
    }
    // The shortcuts pane's away row: the daemon's away mode, read when the home opens and switched with afk.setMode.
    val scope = rememberCoroutineScope()
    LaunchedEffect(store) { AfkStatusLoader(store)(this) }
    val away = AfkModeMonitor.afkModeStatus.collectAsState().value?.isActive
    HomeTabsScreen(
        component = home,
        chatIndex = { onPicked -> chatList(null, onPicked) },
        onOpenSettings = onOpenSettings,
        settingsPane = settingsPane,
        allFilesPane = allFilesPane,
        onOpenAllFiles = onOpenAllFiles,
        afkAway = away,
        onAfkToggle = { scope.launch(block = SetAfkModeCoroutine(store, it)) },
        chatsContent = { openDrawer -> chatList(openDrawer) {} },
        projectsContent = projectsContent,
    )
}
