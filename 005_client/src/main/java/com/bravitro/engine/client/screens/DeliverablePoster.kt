package com.bravitro.engine.client.screens

/** A deliverable as its poster card shows it: the title, an optional excerpt and outcome line. */
data class DeliverablePoster(
    val title: String,
    val excerpt: String? = null,
    val outcome: String? = null,
)
