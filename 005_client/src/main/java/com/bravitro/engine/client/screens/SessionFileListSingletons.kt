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
import com.bravitro.engine.client.strings.UiText

/**
 * Holds each composable lambda in one object-level val, so every caller gets the same instance and
 * a parent that passes it on sees an unchanged argument across recompositions.
 */
internal object SessionFileListSingletons {
    private val noFilesLambda: @Composable () -> Unit = @Composable {
        Box(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The resolver is read inside the lambda, not captured when the object is built, so it
            // follows whatever LocalStringResolver is provided where the lambda is composed.
            val stringResolver = LocalStringResolver.current
            Text(
                text = stringResolver.resolve(UiText.NO_FILES_YET),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
    fun getNoFilesLambda(): @Composable () -> Unit = noFilesLambda
}
