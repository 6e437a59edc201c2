package com.bravitro.engine.api.image

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * `ImageSeriesFrame`: a progress emission for a *series* generation, keyed by `series_id`.
 * Carries the `scene` plus its `revision`.
 */
@Serializable
public data class ImageSeriesFrame(
    @SerialName("series_id") public val seriesId: String,
    public val scene: String,
    public val revision: Int,
)
