package com.bravitro.engine.client.screens

/** The project's files plus any [notices] produced while listing them. */
data class ProjectFileInventory(
    val files: List<ProjectFileAvailability>,
    val notices: List<String>,
    val failed: Boolean = false,
)
