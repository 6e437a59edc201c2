/*
 * Holds composable lambdas that render localized button and dialog text. Each one resolves its
 * UiString through LocalStringResolver when composed, so the words follow whichever resolver the
 * enclosing tree provides. The values are created once on the object and reused by every caller.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString

/**
 * Button and dialog labels used by the session detail screen.
 */
internal object SessionDetailLabels {
    val resumeLabel: @Composable RowScope.() -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.RESUME))
    }
    /**
     * Drawn in the theme's error color, read from MaterialTheme at composition so it follows the
     * active color scheme; rejectResultsLabel does the same.
     */
    val rejectLabel: @Composable RowScope.() -> Unit = {
        Text(
            LocalStringResolver.current.resolve(UiString.REJECT),
            color = MaterialTheme.colorScheme.error,
        )
    }
    val clarifyLabel: @Composable RowScope.() -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.CLARIFY))
    }
    val planItLabel: @Composable RowScope.() -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.PLAN_IT))
    }
    val buildThisPlanLabel: @Composable RowScope.() -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.BUILD_THIS_PLAN))
    }
    val rejectResultsLabel: @Composable RowScope.() -> Unit = {
        Text(
            LocalStringResolver.current.resolve(UiString.REJECT_RESULTS),
            color = MaterialTheme.colorScheme.error,
        )
    }
    val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.CANCEL))
    }
    /**
     * Unlike the labels above, this and rejectResultsBody take no RowScope receiver, so they fit
     * plain composable slots.
     */
    val rejectResultsTitle: @Composable () -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.REJECT_RESULTS_TITLE))
    }
    val rejectResultsBody: @Composable () -> Unit = {
        Text(LocalStringResolver.current.resolve(UiString.REJECT_RESULTS_BODY))
    }
}
