/*
 * Immutable pair of note text and a used flag, marked stable for Compose.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable

@Immutable
data class RunNote(val text: String, val used: Boolean)
