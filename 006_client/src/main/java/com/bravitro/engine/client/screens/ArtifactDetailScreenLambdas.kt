/*
 * Holds shared composable slot lambdas for the artifact detail screen. Each one shows a label or
 * icon description that it resolves through LocalStringResolver when it is composed.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString

internal object ArtifactDetailScreenLambdas {
    /**
     * The description is looked up inside the lambda, so it follows whichever localizer is current
     * where the icon is composed.
     */
    val refreshIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.Default.Refresh,
            contentDescription = LocalStringResolver.current.resolve(UiString.REFRESH),
        )
    }

    /**
     * Its RowScope receiver means it can only be passed where a row-scoped content slot is
     * expected.
     */
    val retryTextLambda: @Composable RowScope.() -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.RETRY))
    }

    /**
     * This lambda and serverCopyLambda each show one resolved label as plain, unstyled Text.
     */
    val yourCopyLambda: @Composable () -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.YOUR_COPY))
    }

    val serverCopyLambda: @Composable () -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.SERVER_COPY))
    }
}
