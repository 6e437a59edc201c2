package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalSpacing

/** A request as the user sent it: [text] in a filled bubble (the caller places it at the end edge). */
@Composable
fun MediaTextRow(text: String, modifier: Modifier = Modifier) {
    Surface(
        modifier.widthIn(max = 320.dp),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.primaryContainer,
        contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
    ) {
        Text(text, Modifier.padding(LocalSpacing.current.cardPadding), style = MaterialTheme.typography.bodyLarge)
    }
}
