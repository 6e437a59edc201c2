/*
 * Records one quiz navigation step as read-only values; before and label may be null.
 */
package com.bravitro.engine.client.screens

internal class QuizHistoryEntry(
    val index: Int,
    val before: String?,
    val wasBySkip: Boolean,
    val label: String?,
    val returnTo: Int,
)
