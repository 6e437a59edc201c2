package com.bravitro.engine.client.render.storeshots

import com.bravitro.engine.client.nav.NavDestination2

/**
 * Per-capture configuration. The trailing fields have defaults so callers
 * can leave them omitted.
 *
 * @property dark Whether the capture uses the dark surround.
 * @property composerContext Optional composer pre-fill; `null` when unset.
 * @property cardsOnly Defaults to `false`.
 * @property opaqueChrome Defaults to `false`.
 * @property tabletPane Body pane for tablet captures. Defaults to
 *   [NavDestination2.Chats].
 * @property cardReflow Card reflow factor. Defaults to `1f`.
 */
data class RenderOptions(
    val dark: Boolean,
    val composerContext: String?,
    val cardsOnly: Boolean = false,
    val opaqueChrome: Boolean = false,
    val tabletPane: NavDestination2? = NavDestination2.Chats,
    val cardReflow: Float = 1f,
)
