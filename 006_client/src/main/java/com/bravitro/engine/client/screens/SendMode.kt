package com.bravitro.engine.client.screens

// --- State ---------------------------------------------------------------------------

/** Send mode of a component. */
enum class SendMode {
    /** Idle (the default). */
    OFF,

    /** A send is running. */
    SEND,

    /** An arrow selection is armed. */
    ARROW,
}
