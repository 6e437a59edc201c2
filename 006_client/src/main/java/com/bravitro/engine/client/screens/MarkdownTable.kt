package com.bravitro.engine.client.screens

import androidx.compose.ui.text.AnnotatedString

/**
 * A parsed markdown table: [headers] holds the header cells, [rows] every data row, and [titled]
 * marks a titled table.
 */
internal class MarkdownTable(
  val headers: List<AnnotatedString>,
  val rows: List<List<AnnotatedString>>,
  val titled: Boolean,
)
