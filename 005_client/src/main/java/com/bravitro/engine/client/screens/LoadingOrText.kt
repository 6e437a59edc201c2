/*
 * Swaps a button's label for a small progress ring while a load runs, so the button keeps its
 * place but shows no text.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** A button's content: a small progress ring while [isLoading], else its [text]. */
@Composable
fun LoadingOrText(isLoading: Boolean, text: String) {
    if (isLoading) {
        // The ring takes the content colour the enclosing button sets, so it matches the label it
        // replaces.
        CircularProgressIndicator(Modifier.size(18.dp), color = LocalContentColor.current, strokeWidth = 2.dp)
    } else {
        Text(text, textAlign = TextAlign.Center)
    }
}
