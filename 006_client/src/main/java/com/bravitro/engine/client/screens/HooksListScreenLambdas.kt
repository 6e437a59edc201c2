/*
 * Groups the hooks list screen's title text, refresh icon, error snackbar and retry label as
 * stored composable lambdas. Each public val holds the same instance as its private counterpart.
 * All text is resolved through the composition's string resolver when the lambda runs.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString

/**
 * Composable lambdas used by [HooksListScreen]'s title, actions, snackbar
 * and retry slots, each hoisted to a stored val declared with the
 * `@Composable` annotation.
 */
internal object HooksListScreenLambdas {
    private val renderHooksLabel: @Composable () -> Unit = {
        val resolver = LocalStringResolver.current
        Text(resolver.resolve(UiString.HOOKS))
    }
    val hooksLabel: @Composable () -> Unit = renderHooksLabel

    /**
     * This icon carries a resolved description, so accessibility services announce the refresh
     * action.
     */
    private val renderRefreshIcon: @Composable () -> Unit = {
        val resolver = LocalStringResolver.current
        Icon(Icons.Default.Refresh, contentDescription = resolver.resolve(UiString.REFRESH))
    }
    val refreshIcon: @Composable () -> Unit = renderRefreshIcon

    /**
     * Renders the SnackbarData handed in by the snackbar host, adding a fixed test tag so UI tests
     * can find the error snackbar by that tag.
     */
    private val renderErrorSnackbar: @Composable (SnackbarData) -> Unit = { data ->
        Snackbar(
            snackbarData = data,
            modifier = Modifier.testTag("engine.hooks_list.error"),
        )
    }
    val errorSnackbar: @Composable (SnackbarData) -> Unit = renderErrorSnackbar

    /**
     * The RowScope receiver lets this lambda fill slots whose content is laid out in a row.
     */
    private val renderRetryLabel: @Composable RowScope.() -> Unit = {
        val resolver = LocalStringResolver.current
        Text(resolver.resolve(UiString.RETRY))
    }
    val retryLabel: @Composable RowScope.() -> Unit = renderRetryLabel
}
