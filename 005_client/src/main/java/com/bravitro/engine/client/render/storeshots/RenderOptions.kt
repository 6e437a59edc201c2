/*
 * Holds the settings for one render; only dark and composerContext lack defaults, tabletPane
 * defaults to Chats and cardReflow to 1.
 */
package com.bravitro.engine.client.render.storeshots

import com.bravitro.engine.client.nav.NavDestination

data class RenderOptions(
    val dark: Boolean,
    val composerContext: String?,
    val cardsOnly: Boolean = false,
    val cardsDark: Boolean = false,
    val opaqueChrome: Boolean = false,

    val tabletPane: NavDestination? = NavDestination.Chats,
    val cardReflow: Float = 1f,
)
