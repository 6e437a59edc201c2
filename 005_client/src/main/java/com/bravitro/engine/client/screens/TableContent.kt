package com.bravitro.engine.client.screens

import androidx.compose.ui.text.AnnotatedString

/** Headers and rows of a table block, as rich text. */
private class TableContent(val headers: List<AnnotatedString>, val rows: List<List<AnnotatedString>>, val titled: Boolean)
