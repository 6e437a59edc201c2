package com.bravitro.engine.client.nav

/**
 * A back place: a path plus the title recorded for it.
 */
data class HistoryPlace(
    val path: String,
    val title: String,
)
