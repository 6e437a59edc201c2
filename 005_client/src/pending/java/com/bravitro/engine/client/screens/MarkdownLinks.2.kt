package com.bravitro.engine.client.screens

import com.bravitro.engine.api.common.MarkdownParser2
import com.bravitro.engine.api.common.MarkerPatterns

// Replacement used when checking the stripped text for leftover markers.
private const val MarkerPlaceholder = "#"

/** Parses the links in [markdown] and collects their sources. */
fun parseSources(markdown: String): ParsedSources {
        val parsed = MarkdownParser2.parseLinks(markdown)
        // With no links, the markdown comes back untouched, with empty lists and a false flag.
        // Marker detection never runs.
        if (parsed.links.isEmpty()) {
                return ParsedSources(markdown, emptyList(), emptyList(), false)
        }
        // When marker replacement changes the parsed text, the original markdown is kept.
        val hasMarkers = MarkerPatterns.replaceMarkers(parsed.text) { _ -> MarkerPlaceholder } != parsed.text
        // The last flag is true only when links exist and no markers were found.
        return ParsedSources(
                if (hasMarkers) markdown else parsed.text,
                parsed.links,
                collectSourceLinks(parsed.links),
                !hasMarkers,
        )
}
