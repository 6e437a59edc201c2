package com.bravitro.engine.client.screens

/** Whether a project folder's latest chat is running, and in which phase. */
sealed interface LiveChatSource {
    data object Idle : LiveChatSource

    data class LivePhase(val phase: String) : LiveChatSource {
        fun label(): String = phase
    }
}
