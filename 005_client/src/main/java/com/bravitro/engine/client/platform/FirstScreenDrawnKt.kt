/*
 * A composable that emits nothing and returns Unit, so calling it draws no UI.
 */
package com.bravitro.engine.client.platform

import androidx.compose.runtime.Composable

@Composable
fun FirstScreenDrawn() = Unit
