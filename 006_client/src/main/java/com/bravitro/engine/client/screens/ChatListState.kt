/*
 * Models a chat list screen as one of three states. It is either loading, failed with a message,
 * or ready with entries and notices, and the ready state also tracks refresh progress and refresh
 * errors.
 */
package com.bravitro.engine.client.screens

sealed interface ChatListState {
  data class Ready(
    val entries: List<AllFilesEntry>,
    val notices: List<String>,
    val isRefreshing: Boolean = false,
    val refreshError: String? = null,
  ) : ChatListState

  data class Failed(val message: String) : ChatListState
  data object Loading : ChatListState
}
