package com.bravitro.engine.api.session

import kotlinx.serialization.Serializable

/**
 * A flag with its text and its kind, one of the kinds listed in the companion.
 */
@Serializable
data class DocumentFlagDto(
    val text: String,
    val kind: String,
) {
    /**
     * kind is a plain String, so nothing here rejects a value outside these four.
     */
    companion object {
        const val UNCHECKED = "unchecked"
        const val UNCONFIRMED = "unconfirmed"
        const val UNSUPPORTED = "unsupported"
        const val CONTRADICTED = "contradicted"
    }
}
