package com.bravitro.engine.api.image

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Plan for an image series: its format, title, look, cast, setting, shape and scenes.
 *
 * When no shape is given, it falls back to the default of the format's shape.
 *
 * @property textSeal optional seal over the plan's text, absent by default
 * @property metaSeal optional seal over the plan's meta data, absent by default
 */
@Serializable
data class SeriesPlan(
    @SerialName("series_id") val seriesId: String,
    val format: SeriesFormat,
    val title: String,
    val look: String,
    val cast: List<SeriesCastMember> = emptyList(),
    val setting: String = "",
    val shape: String = format.shape.id,
    val scenes: List<SeriesScene>,
    @SerialName("text_seal") val textSeal: String? = null,
    @SerialName("meta_seal") val metaSeal: String? = null,
)
