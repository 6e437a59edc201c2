package com.bravitro.engine.client.platform

/** Platform share surface: content is handed over as bytes. */
interface ShareTarget {
    /**
     * Present on the platform, versus currently allowed to be used.
     */
    val isAvailable: Boolean
    val isEnabled: Boolean

    /** Hands [bytes] to the platform's share targets. */
    suspend fun shareBytes(bytes: ByteArray, suggestedFileName: String, mimeType: String): ShareResult

    /** Saves [bytes] through the platform's save flow. */
    suspend fun saveBytes(bytes: ByteArray, suggestedFileName: String, mimeType: String): ShareResult

    /** The strings this target's outcomes are reported with. */
    val labels: SaveTarget
}
