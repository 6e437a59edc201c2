/*
 * Describes the chat list as loading, ready with a project's session summaries, or failed with a
 * message.
 */
package com.bravitro.engine.client.screens.chat

import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.client.screens.OtherDeviceFiles

/**
 * State model for the chat list.
 */
sealed interface ChatListState {
    data object LoadingState : ChatListState

    /**
     * The defaults describe a plain loaded list: no files on another device, no create, refresh or
     * load-more in progress, no errors, and a null next offset.
     */
    data class ReadyState(
        val projectId: String,
        val chats: List<SessionSummary>,
        val filesOnOtherDevice: OtherDeviceFiles? = null,
        val creating: Boolean = false,
        val refreshError: String? = null,
        val nextOffset: Int? = null,
        val loadingMore: Boolean = false,
        val isRefreshing: Boolean = false,
        val loadMoreError: String? = null,
    ) : ChatListState

    /**
     * Carries only the message, so no chats or project id survive in this state.
     */
    data class FailedState(val message: String) : ChatListState
}
