package com.bravitro.engine.api.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The flavor-spec payload. One JSON object carries theme tokens, typography,
 * copy bundle, image refs, feature flags, layout selectors, the nav feed,
 * per-slot data, and an update verdict.
 *
 * Every field except [version] has a default so a server omitting an
 * optional field still decodes cleanly.
 */
@Serializable
public data class FlavorSpecPayload(
    val version: SemVer,
    @SerialName("theme_tokens") val themeTokens: Map<String, String> = emptyMap(),
    val typography: TypographySpec = TypographySpec(),
    @SerialName("copy_bundle") val copyBundle: Map<String, String> = emptyMap(),
    @SerialName("image_refs") val imageRefs: Map<String, String> = emptyMap(),
    @SerialName("feature_flags") val featureFlags: Map<String, Boolean> = emptyMap(),
    @SerialName("layout_selectors") val layoutSelectors: Map<String, LayoutSelector> = emptyMap(),
    @SerialName("nav_feed") val navFeed: List<ScreenId> = emptyList(),
    @SerialName("slot_data") val slotData: Map<String, SlotData> = emptyMap(),
    @SerialName("update") val update: AppUpdateVerdict? = null,
)
