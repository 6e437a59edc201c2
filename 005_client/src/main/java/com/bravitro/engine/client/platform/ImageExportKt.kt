/*
 * Gives composables the ImageExporter share target, kept across recompositions by remember.
 */
package com.bravitro.engine.client.platform

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberImageExport(): ShareTarget = remember { ImageExporter }
