package com.bravitro.engine.client.nav

/**
 * A back-history address: the [NavDestination] chain plus the tab it
 * belongs to.
 */
data class HistoryAddress(
    val steps: List<NavDestination>,
    val tab: HomeTab?,
)
