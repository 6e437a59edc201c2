/*
 * Serializable key with a required session id and an optional series id; input without series_id
 * decodes as null.
 */
package com.bravitro.engine.api.image

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class SeriesLookup(
    @SerialName("session_id") public val sessionId: String,
    @SerialName("series_id") public val seriesId: String? = null,
)
