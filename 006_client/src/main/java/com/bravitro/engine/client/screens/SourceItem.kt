package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.common.HostNames

/**
 * A source with an id, a [url], a [label] and an optional [title].
 *
 * When [url] starts with `https://`, [displayLabel] renders [label] through
 * [HostNames]; otherwise it is [label] unchanged.
 */
@Immutable
data class SourceItem(
    val id: String,
    val url: String,
    val label: String,
    val title: String?,
) {
    val displayLabel: String get() = if (url.startsWith("https://", ignoreCase = true)) HostNames.displayName(label) else label
    /**
     * At most 28 characters: a 40-character label keeps its first 28, shorter ones stay whole.
     */
    val shortLabel: String get() = displayLabel.take(28)
}
