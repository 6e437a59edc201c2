/*
 * Holds four composable lambdas for the artifact detail screen, built once when the object is
 * initialised and reused on every composition. Each lambda reads LocalStringResolver when it is
 * composed, so its text follows whichever resolver is provided at that spot.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

// Shared composable lambdas for the artifact detail screen.
object ArtifactDetailSingletons {
    val refreshIcon = composableLambdaInstance(
        key = 1635525378,
        tracked = false,
    ) @Composable {
        // The resolver is read inside the lambda, not captured at creation, so the refresh icon's
        // content description changes with the provided resolver.
        val resolver = LocalStringResolver.current
        androidx.compose.material3.Icon(
            Icons.Default.Refresh,
            contentDescription = resolver.resolve(UiText.REFRESH),
        )
    }
    /**
     * This lambda takes a RowScope parameter, so it fits a row-scoped content slot; the scope
     * itself is ignored.
     */
    val retryLabel = composableLambdaInstance(
        key = 1314022137,
        tracked = false,
    ) @Composable { _: RowScope ->
        val resolver = LocalStringResolver.current
        Text(resolver.resolve(UiText.RETRY))
    }
    val yourCopyLabel = composableLambdaInstance(
        key = 718603468,
        tracked = false,
    ) @Composable {
        val resolver = LocalStringResolver.current
        Text(resolver.resolve(UiText.YOUR_COPY))
    }
    val serverCopyLabel = composableLambdaInstance(
        key = 2081736565,
        tracked = false,
    ) @Composable {
        val resolver = LocalStringResolver.current
        Text(resolver.resolve(UiText.SERVER_COPY))
    }
}
