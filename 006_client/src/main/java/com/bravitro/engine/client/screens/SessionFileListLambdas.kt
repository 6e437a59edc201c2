/*
 * Supplies a composable lambda that shows a muted, centred "no files yet" message, with its text
 * resolved through the current string resolver.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString

internal object SessionFileListLambdas {
    /**
     * Held as a val, so callers can pass this same lambda as an empty-state slot without wrapping
     * the private composable themselves.
     */
    val emptyFileListLambda: @Composable () -> Unit = { renderNoFilesYet() }

    @Composable
    private fun renderNoFilesYet() {
        Box(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The text is read from LocalStringResolver during composition, so it follows
            // whichever resolver the surrounding tree provides.
            Text(
                LocalStringResolver.current.resolve(UiString.NO_FILES_YET),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
