package com.bravitro.engine.client.screens

import kotlinx.serialization.Serializable

/**
 * Expansion state for the sidebar sections.
 *
 * All sections default to expanded, and keys missing from stored data fall back
 * to those defaults.
 *
 * - [filesExpanded]    → the **Files** section (default `true`).
 * - [folderExpanded]   → the **Folder** expander (default `true`).
 * - [sessionsExpanded] → the **Sessions** section (default `true`).
 */
@Serializable
data class SectionExpansionState(
    val filesExpanded: Boolean = true,
    val folderExpanded: Boolean = true,
    val sessionsExpanded: Boolean = true,
) {
    /**
     * An empty companion lets extensions be called as SectionExpansionState.name(); the
     * serialization plugin also adds serializer() here.
     */
    companion object
}
