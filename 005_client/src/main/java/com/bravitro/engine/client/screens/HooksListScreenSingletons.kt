/*
 * Holds Compose lambdas that are created once, when the object is first used, so the hooks list
 * screen can hand the same instances to its slots. Label text and icon descriptions are looked up
 * through LocalStringResolver each time a lambda is composed.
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
import com.bravitro.engine.client.strings.UiText

/**
 * Cached lambda instances for [HooksListScreen].
 */
internal object HooksListScreenSingletons {
    /**
     * The resolver is read inside the lambda, so the label uses whichever resolver is provided
     * where it is composed.
     */
    val hooksLabel: @Composable () -> Unit =
        { Text(text = LocalStringResolver.current.resolve(UiText.HOOKS)) }

    /**
     * The content description comes from the same resolver as the visible text.
     */
    val refreshIcon: @Composable () -> Unit =
        { Icon(imageVector = Icons.Default.Refresh, contentDescription = LocalStringResolver.current.resolve(UiText.REFRESH)) }

    /**
     * The caller's snackbar host supplies the data. The test tag lets UI tests find the error
     * snackbar.
     */
    val errorSnackbar: @Composable (SnackbarData) -> Unit =
        { snackbarData ->
            Snackbar(
                snackbarData = snackbarData,
                modifier = Modifier.testTag("engine.hooks_list.error"),
            )
        }

    /**
     * The RowScope receiver lets this lambda go straight into row-based content slots, such as a
     * button's.
     */
    val retryLabel: @Composable RowScope.() -> Unit =
        { Text(text = LocalStringResolver.current.resolve(UiText.RETRY)) }
}
