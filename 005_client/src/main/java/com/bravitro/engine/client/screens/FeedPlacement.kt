package com.bravitro.engine.client.screens

/**
 * Where an [OperationProgress] renders relative to the completed feed.
 *
 * * [END_OF_FEED] — status shown after the finished cards.
 * * [IN_CARD] — a result rendered inline inside the card it belongs to.
 */
@Suppress("PublicApiToString")
@LeafApi
public enum class FeedPlacement {
    /**
     * Default placement for OperationProgress.
     */
    END_OF_FEED,
    /**
     * Shown inline inside the card it belongs to.
     */
    IN_CARD,
}
