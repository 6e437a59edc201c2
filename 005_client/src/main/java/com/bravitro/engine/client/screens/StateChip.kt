package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A small pill with [label] on the colours of [status] (a file row's state). */
@Composable
fun StateChip(status: RunStatus, label: String) {
    val tones = SessionParts.colors(status)
    Surface(shape = MaterialTheme.shapes.small, color = tones.container, contentColor = tones.onContainer) {
        Text(label, Modifier.padding(horizontal = 8.dp, vertical = 2.dp), style = MaterialTheme.typography.labelMedium)
    }
}
