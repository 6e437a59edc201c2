package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language

@Suppress("MemberVisibilityCanBePrivate")
class GridVariant(
    val name: String,
    val columns: Int,
    val density: Float,
    val primaryRole: Language,
    /**
     * The role the screen is viewed in. When it differs from [primaryRole], [label] gets a `-chat-` suffix with
     * its tag.
     */
    val activeRole: Language = primaryRole,
    val dark: Boolean,
    val attached: Boolean,
    /** Capture the request state; in [label] it takes precedence over [attached]. */
    val requesting: Boolean = false,
    /** Capture the settings state; in [label] it takes precedence over every other state. */
    val settingsOpen: Boolean = false,
    /** Adds a `-liquid` suffix to [label]. */
    val liquid: Boolean = false,
) {
    /**
     * Built on each read from the current flags, e.g. "grid-name-attach-liquid-dark-chat-"
     * followed by the active role's tag.
     */
    val label: String
        get() = buildString {
            // Exactly one state suffix is chosen, with settings first, then request, then attach,
            // else idle.
            append("grid-").append(name).append(
                if (settingsOpen) "-settings" else if (requesting) "-request" else if (attached) "-attach" else "-idle",
            )
            if (liquid) append("-liquid")
            append(if (dark) "-dark" else "-light")
            // The chat suffix only appears when the active role differs from the primary one, so
            // default variants keep shorter labels.
            if (activeRole != primaryRole) append("-chat-").append(activeRole.code)
        }
}
