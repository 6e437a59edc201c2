package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.SessionDetailStrings

/**
 * Hoisted slot lambdas for the session detail screen. Each label reads the
 * current [com.bravitro.engine.client.StringResolver] from
 * [EngineLocals] and resolves its text against [SessionDetailStrings].
 */
internal object SessionDetailLambdas {

    /**
     * Stored once as object properties, so each slot gets the same lambda instance on every
     * recomposition. The text is still resolved inside the lambda, so a change to the provided
     * resolver shows up without rebuilding the lambda.
     */
    val resumeLabel: @Composable RowScope.() -> Unit = {
        val pluralResolver = LocalStringResolver.current
        Text(pluralResolver.resolve(SessionDetailStrings.RESUME))
    }

    /**
     * The error color marks rejection as the destructive choice. Keep it in step with
     * rejectResultsLabel.
     */
    val rejectLabel: @Composable RowScope.() -> Unit = {
        val pluralResolver = LocalStringResolver.current
        Text(
            text = pluralResolver.resolve(SessionDetailStrings.REJECT),
            color = MaterialTheme.colorScheme.error,
        )
    }

    val clarifyLabel: @Composable RowScope.() -> Unit = {
        val pluralResolver = LocalStringResolver.current
        Text(pluralResolver.resolve(SessionDetailStrings.CLARIFY))
    }

    val planItLabel: @Composable RowScope.() -> Unit = {
        val pluralResolver = LocalStringResolver.current
        Text(pluralResolver.resolve(SessionDetailStrings.PLAN_IT))
    }

    val buildPlanLabel: @Composable RowScope.() -> Unit = {
        val pluralResolver = LocalStringResolver.current
        Text(pluralResolver.resolve(SessionDetailStrings.BUILD_THIS_PLAN))
    }

    val rejectResultsLabel: @Composable RowScope.() -> Unit = {
        val pluralResolver = LocalStringResolver.current
        Text(
            text = pluralResolver.resolve(SessionDetailStrings.REJECT_RESULTS),
            color = MaterialTheme.colorScheme.error,
        )
    }

    val cancelLabel: @Composable RowScope.() -> Unit = {
        val pluralResolver = LocalStringResolver.current
        Text(pluralResolver.resolve(SessionDetailStrings.CANCEL))
    }

    /**
     * No RowScope receiver, unlike the button labels, so this fits plain composable slots such as
     * a dialog title.
     */
    val rejectResultsTitle: @Composable () -> Unit = {
        val pluralResolver = LocalStringResolver.current
        Text(pluralResolver.resolve(SessionDetailStrings.REJECT_RESULTS_TITLE))
    }

    /**
     * Shares the plain slot shape with rejectResultsTitle. The two are meant to be used together,
     * along with rejectResultsLabel and cancelLabel.
     */
    val rejectResultsBody: @Composable () -> Unit = {
        val pluralResolver = LocalStringResolver.current
        Text(pluralResolver.resolve(SessionDetailStrings.REJECT_RESULTS_BODY))
    }
}
