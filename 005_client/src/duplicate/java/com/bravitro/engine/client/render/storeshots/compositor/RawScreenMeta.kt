package com.bravitro.engine.client.render.storeshots.compositor

import kotlinx.serialization.Serializable

/**
 * Metadata stored alongside each raw screen capture.
 *
 * @property topColor Top background color.
 * @property bottomColor Bottom background color.
 * @property accentColor Optional accent color.
 * @property cards Cards on the screen.
 * @property scheme Color scheme entries keyed by name.
 */
@Serializable
data class RawScreenMeta(
    val topColor: String,
    val bottomColor: String,
    val accentColor: String? = null,
    val cards: List<RawCard> = emptyList(),
    val scheme: Map<String, String> = emptyMap(),
)
