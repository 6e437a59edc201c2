package com.bravitro.engine.client.notice2

/**
 * Where a notice appears. It is presentation data on the notice, not a separate queue.
 */
enum class CardPlacement {
    /** A non-blocking card. */
    Capsule,

    /** A modal card that blocks input. */
    Blocking,

    /** A notice drawn by its card inside the feed; it never enters the queue. */
    InFeed,
}
