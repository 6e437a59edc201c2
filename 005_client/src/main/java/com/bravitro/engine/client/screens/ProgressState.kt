/*
 * Immutable pair of completed and total counts, marked stable for Compose.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable

@Immutable
data class ProgressState(val completed: Int, val total: Int)
