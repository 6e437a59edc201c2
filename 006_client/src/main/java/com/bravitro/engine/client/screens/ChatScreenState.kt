/*
 * Closed set of chat screen states; an exhaustive when over it must handle every entry.
 */
package com.bravitro.engine.client.screens

/**
 * The chat screen's current state.
 */
enum class ChatScreenState {
    /** Idle, no question yet. */
    READY,
    STARTING,
    WORKING,
    WAITING_FOR_ANSWERS,
    COMPLETE,
    STOPPED,
    FAILED,
    DECLINED,
    RECONNECTING,
    READ_ONLY,
}
