package com.bravitro.engine.client.screens

/** Which state the feed screen is in. */
enum class FeedStatus {
    /**
     * Declaration order fixes each constant's ordinal and its place in entries.
     */
    OPENED_OFFLINE,
    CONNECTION_LOST,
    LOADING,
    EMPTY,
    FEED,
}
