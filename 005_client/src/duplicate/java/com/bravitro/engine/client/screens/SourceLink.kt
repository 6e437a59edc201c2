package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.common.HostNames

/** A cited source: its id, link, label and optional title. */
@Immutable
data class SourceLink(val id: String, val url: String, val label: String, val title: String?) {
    /** Show a readable host for https links; otherwise keep the label. */
    val displayLabel: String
        get() = if (url.startsWith("https://", ignoreCase = true)) HostNames.displayHost(label) else label
    /**
     * Caps the display label at 28 characters, cutting without an ellipsis.
     */
    val shortLabel: String get() = displayLabel.take(28)

    /**
     * The text says SourceItem rather than SourceLink, so logs and tests matching that string
     * depend on it.
     */
    override fun toString(): String = "SourceItem(id=$id, url=$url, label=$label, title=$title)"
}
