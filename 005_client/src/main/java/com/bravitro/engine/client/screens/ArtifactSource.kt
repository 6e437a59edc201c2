package com.bravitro.engine.client.screens

/** Which copy an artifact view is currently showing. */
enum class ArtifactSource {
    /** The local copy. */
    LOCAL,

    /** The server's copy. */
    SERVER
}
