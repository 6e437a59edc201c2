/*
 * Draws the chat list screen from a ChatListState. Loading shows a spinner and Failed shows the
 * message with a retry button. Ready shows an optional refresh-error banner, an optional
 * other-device note, and then either an empty prompt or a lazy list of sessions. The top-bar
 * refresh button, pull-to-refresh, the failure retry and the refresh-banner retry all call
 * onRetry. The trailing load-more row calls onLoadMore when it is composed, and its banner's retry
 * calls onLoadMore too. Drawer glass mode makes the scaffold and top bar transparent, and each
 * change of openedCount scrolls the list back to its first item.
 */
package com.bravitro.engine.client.screens.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.screens.BackButton
import com.bravitro.engine.client.screens.EmptyState
import com.bravitro.engine.client.screens.EngineTopBar
import com.bravitro.engine.client.screens.NoticeAction
import com.bravitro.engine.client.screens.NoticeBanner
import com.bravitro.engine.client.screens.RunStatus
import com.bravitro.engine.client.screens.paddingAboveFoot
import com.bravitro.engine.client.screens.IndexedItemMapper
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.ChatsEmpty
import com.bravitro.engine.client.theme.ChatsError
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.theme.LocalDrawerGlass
import kotlin.time.Clock

/**
 * The opt-in covers the expressive Material 3 APIs used below, such as LoadingIndicator.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun ChatIndexPane(
    state: ChatListState,
    activeSessionId: String?,
    onOpenChat: (SessionSummary) -> Unit,
    onLoadMore: () -> Unit = {},
    openedCount: Int = 0,
    onNewChat: () -> Unit,
    onRetry: () -> Unit,
    onRenameChat: (SessionSummary, String) -> Unit,
    onDeleteChat: (SessionSummary) -> Unit,
    onMemoryOffChat: ((SessionSummary, Boolean) -> Unit)? = null,
    openDrawer: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val strings = LocalStringResolver.current
    val glass = LocalDrawerGlass.current
    // The list state is remembered above the state switch, so the same instance serves the reset
    // effect below and the LazyColumn.
    val sessionListState = rememberLazyListState()

    // Keyed on openedCount, so it runs once when the pane enters composition and again on every
    // change, for example from 3 to 4, always jumping to the first item.
    LaunchedEffect(openedCount) {
        sessionListState.scrollToItem(0)
    }

    // In glass mode the scaffold paints no background, so whatever the drawer draws behind it
    // shows through.
    val scaffoldContainerColor = if (glass) Color.Transparent else MaterialTheme.colorScheme.background
    Scaffold(
        modifier = modifier
            .fillMaxSize()
            .testTag("engine.chats.index"),
        topBar = {
            val topBarColors: TopAppBarColors =
                if (glass) {
                    // Both colors are transparent, so the glass bar stays clear even when content
                    // scrolls under it.
                    TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.Transparent,
                        scrolledContainerColor = Color.Transparent,
                    )
                } else {
                    // Without glass the bar uses the theme's default colors.
                    TopAppBarDefaults.topAppBarColors()
                }
            EngineTopBar(
                title = {
                    val chatsLabel = strings.resolve(UiText.CHATS)
                    Text(
                        text = chatsLabel,
                        /* The start inset depends on whether the drawer button is shown. */
                        modifier = Modifier.padding(
                            start = if (openDrawer == null) Dimens2.cornerRadius else LocalSpacing.current.titleStartPadding,
                        ),
                    )
                },
                navigationIcon = {
                    if (openDrawer != null) {
                        // The navigation slot shows BackButton wired to openDrawer, and with no
                        // openDrawer the slot stays empty.
                        BackButton(openDrawer)
                    }
                },
                actions = {
                    IconButton(
                        onClick = onRetry,
                        enabled = state is ChatListState.ReadyState && !state.isRefreshing && !state.loadingMore,
                    ) {
                        // The button is enabled only in ReadyState while neither a refresh nor a
                        // page load runs. In Loading and Failed states only the pull gesture or
                        // the error's retry button can reach onRetry.
                        Icon(
                            Icons.Outlined.Refresh,
                            contentDescription = strings.resolve(UiText.REFRESH),
                        )
                    }
                },
                colors = topBarColors,
            )
        },
        floatingActionButton = {
            if (state is ChatListState.ReadyState) {
                // The button appears only in ReadyState, so a new chat cannot be started while the
                // list is loading or has failed.
                ExtendedFloatingActionButton(
                    text = { Text(strings.resolve(UiText.NEW_CHAT)) },
                    icon = {
                        if (state.creating) {
                            // While creating, a spinner replaces the plus icon, and the click
                            // guard below ignores taps, so a second request is not sent
                            // mid-creation.
                            LoadingIndicator(modifier = Modifier.size(18.dp))
                        } else {
                            Icon(Icons.Outlined.Add, contentDescription = null)
                        }
                    },
                    onClick = { if (!state.creating) onNewChat() },
                    modifier = Modifier.testTag("engine.chats.index.new"),
                )
            }
        },
        containerColor = scaffoldContainerColor,
    ) { padding ->
        val isRefreshing = state is ChatListState.ReadyState && state.isRefreshing
        // The indicator spins only for a ReadyState refresh. onRefresh still calls onRetry in
        // every state, so pulling during Loading or Failed also asks for a reload.
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = onRetry,
            modifier = Modifier
                .fillMaxSize()
                .paddingAboveFoot(padding),
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
            ) {
                // The branches are exclusive: exactly one of the spinner, the error view or the
                // ready content fills the column.
                when (state) {
                    ChatListState.LoadingState -> {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            LoadingIndicator()
                        }
                    }
                    is ChatListState.FailedState -> {
                        // The failure view shows the state's own message as its title, and its
                        // button calls the same onRetry as the top bar.
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            EmptyState(
                                title = state.message,
                                icon = Icons.Outlined.ChatsError,
                                actionLabel = strings.resolve(UiText.RETRY),
                                onAction = onRetry,
                                testTag = "engine.chats.index.error",
                                actionTestTag = "engine.chats.index.retry",
                            )
                        }
                    }
                    is ChatListState.ReadyState -> {
                        // A refresh error keeps the already loaded chats on screen and adds a
                        // banner above them, rather than switching to the full failure view.
                        state.refreshError?.let { refreshError ->
                            NoticeBanner(
                                status = RunStatus.Failed,
                                message = refreshError,
                                modifier = Modifier.padding(
                                    horizontal = 16.dp,
                                    vertical = 8.dp,
                                ),
                                action = NoticeAction(
                                    label = strings.resolve(UiText.RETRY),
                                    onClick = onRetry,
                                ),
                            )
                        }
                        // Only the presence of filesOnOtherDevice is checked. Its value is never
                        // shown, and the note is always the same resolved text.
                        if (state.filesOnOtherDevice != null) {
                            Text(
                                text = strings.resolve(UiText.CHAT_FILES_ON_OTHER_DEVICE),
                                modifier = Modifier
                                    .padding(
                                        horizontal = 16.dp,
                                        vertical = 8.dp,
                                    )
                                    .testTag("engine.chats.index.other_device"),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // The empty box is made vertically scrollable, so the pull gesture has
                        // scrollable content to drag even when no chats exist.
                        if (state.chats.isEmpty()) {
                            Box(
                                Modifier
                                    .fillMaxSize()
                                    .verticalScroll(rememberScrollState())
                                    .padding(16.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                EmptyState(
                                    title = strings.resolve(UiText.EMPTY_CHATS),
                                    icon = Icons.Outlined.ChatsEmpty,
                                    actionLabel = strings.resolve(UiText.NEW_CHAT),
                                    onAction = onNewChat,
                                    testTag = "engine.chats.index.empty",
                                )
                            }
                        } else {
                            // Keyed on the chat list, the timestamp is taken once per new list
                            // instead of on every recomposition. Every row measures its age
                            // against that same instant, and the times only move forward when a
                            // refresh or page replaces chats.
                            val nowEpochMs = remember(state.chats) {
                                Clock.System.now().toEpochMilliseconds()
                            }
                            // Bottom padding adds 88.dp to the scaffold's bottom inset, so a 24.dp
                            // inset leaves 112.dp beneath the last row.
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                state = sessionListState,
                                contentPadding = PaddingValues(
                                    /* Extra bottom space on top of the scaffold inset. */
                                    bottom = 88.dp + padding.calculateBottomPadding(),
                                ),
                            ) {
                                // Keys come from each summary's sessionId, so LazyColumn keeps row
                                // state across reorders, and two chats sharing a sessionId would
                                // break its unique-key rule. Every chat row shares the content
                                // type "chat".
                                items(
                                    count = state.chats.size,
                                    key = IndexedItemMapper({ _: Int, summary: SessionSummary -> summary.sessionId }, state.chats),
                                    contentType = IndexedItemMapper({ _: Int, _: SessionSummary -> "chat" }, state.chats),
                                ) { index ->
                                    SessionItemRenderer(
                                        state.chats,
                                        activeSessionId,
                                        openDrawer,
                                        nowEpochMs,
                                        onOpenChat,
                                        onRenameChat,
                                        onDeleteChat,
                                        onMemoryOffChat,
                                    ).invoke(this, index)
                                }
                                val readyState = state as? ChatListState.ReadyState
                                // The load-more row exists only while nextOffset is non-null. Once
                                // it becomes null, the list ends at the last chat.
                                if (readyState?.nextOffset != null) {
                                    item(
                                        key = "chats-load-more",
                                        contentType = "load-more",
                                    ) {
                                        // Showing this row requests the next page.
                                        LaunchedEffect(readyState.chats.size, SessionCallbackCoroutine(onLoadMore))
                                        // The effect above is keyed partly on the chat count. If a
                                        // page grows the list, for example from 20 to 40, while
                                        // this row is still composed, it requests again. A load
                                        // that adds nothing does not repeat by itself.
                                        Box(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(16.dp),
                                            contentAlignment = Alignment.Center,
                                        ) {
                                            // loadingMore and loadMoreError are checked
                                            // separately, so both can draw inside this box at
                                            // once.
                                            if (readyState.loadingMore) {
                                                LoadingIndicator(modifier = Modifier.size(32.dp))
                                            }
                                            // This banner's retry calls onLoadMore rather than
                                            // onRetry, so it asks for the next page without
                                            // reloading the chats already shown.
                                            readyState.loadMoreError?.let { loadMoreError ->
                                                NoticeBanner(
                                                    status = RunStatus.Failed,
                                                    message = loadMoreError,
                                                    action = NoticeAction(
                                                        label = strings.resolve(UiText.RETRY),
                                                        onClick = onLoadMore,
                                                    ),
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
