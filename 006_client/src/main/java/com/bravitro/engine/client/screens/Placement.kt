package com.bravitro.engine.client.screens

/** Where an operation's status line renders. */
enum class Placement {
    /** At the end of the feed. */
    END_OF_FEED,

    /** Inside the card. */
    IN_CARD,
}
