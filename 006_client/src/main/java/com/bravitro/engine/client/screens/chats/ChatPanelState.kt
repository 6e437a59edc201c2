/*
 * Models the chat panel as a sealed set of states, so an exhaustive `when` must handle loading,
 * failure and ready. Ready holds the chats together with the paging, refresh and creation flags,
 * and as a data class it can be updated with `copy`.
 */
package com.bravitro.engine.client.screens.chats

import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.client.screens.OtherDeviceFiles

/**
 * State of the chat panel: loading, failed, or ready with the loaded chats.
 */
public sealed interface ChatPanelState {
    /**
     * One shared instance that carries no data. As a data object it is equal only to itself and
     * its `toString` gives its name.
     */
    public data object Loading : ChatPanelState

    /** Loading the chats failed with [message]. */
    public data class Failed(val message: String) : ChatPanelState

    /**
     * @param chats    The loaded chats.
     * @param nextOffset The offset to use for fetching the next page, if any.
     * @param loadingMore True while the next page is being fetched.
     * @param isRefreshing True while a refresh is in progress.
     * @param loadMoreError The error of the most recent next-page fetch, if any.
     */
    public data class Ready(
        val projectId: String,
        val chats: List<SessionSummary>,
        val filesOnOtherDevice: OtherDeviceFiles? = null,
        /** `true` while a new chat is being created. */
        val creating: Boolean = false,
        val refreshError: String? = null,
        val nextOffset: Int? = null,
        val loadingMore: Boolean = false,
        val isRefreshing: Boolean = false,
        val loadMoreError: String? = null,
    ) : ChatPanelState
}
