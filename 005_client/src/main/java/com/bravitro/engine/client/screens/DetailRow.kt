package com.bravitro.engine.client.screens

/**
 * One line of a run's detail rows ([buildRunDetailRows]): its shown [text], the row's test tag
 * ([description], e.g. engine.session_detail.run_elapsed) and whether it is [emphasized] (an
 * elapsed time past the run's limit).
 */
data class DetailRow(
    val text: String,
    val description: String? = null,
    val emphasized: Boolean = false,
)
