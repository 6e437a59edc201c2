/*
 * Immutable holder of five values for one pending dialog, with no behavior.
 */
package com.bravitro.engine.client.screens

internal class PendingDialog(
    val index: Int,
    val before: String?,
    val wasBySkip: Boolean,
    val label: String?,
    val returnTo: Int,
)
