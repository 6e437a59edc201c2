/*
 * Lays out form content in a full-width column that scrolls vertically and pads itself for the
 * on-screen keyboard, passing alignment and arrangement straight to Column. rememberFormKeyboard
 * reads the composition-local keyboard controller, which may be null.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController

/** Full-width scrollable column, padded for the on-screen keyboard. */
@Composable
fun FormScaffold(
  modifier: Modifier = Modifier,
  horizontalAlignment: Alignment.Horizontal = Alignment.Start,
  verticalArrangement: Arrangement.Vertical = Arrangement.Top,
  content: @Composable ColumnScope.() -> Unit,
) {
  // Remembered so the scroll offset survives recompositions of the form.
  val scrollState = rememberScrollState()
  // The caller's modifier comes first and wraps the scroll container; imePadding follows
  // verticalScroll, so the keyboard inset becomes part of the scrollable content.
  Column(
    modifier = modifier
      .verticalScroll(scrollState)
      .imePadding()
      .fillMaxWidth(),
    verticalArrangement = verticalArrangement,
    horizontalAlignment = horizontalAlignment,
    content = content,
  )
}

/** Current software keyboard controller, or `null` if none is provided. */
@Composable
fun rememberFormKeyboard(): SoftwareKeyboardController? =
  LocalSoftwareKeyboardController.current
