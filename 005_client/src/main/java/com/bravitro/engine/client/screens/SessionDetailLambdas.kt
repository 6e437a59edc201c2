/*
 * Defines composable label lambdas once, as properties of a singleton object, so callers pass the
 * same lambda instances on every recomposition. Each lambda reads LocalStringResolver.current when
 * it is composed and renders one Text with the string resolved from a UiText key. The RowScope
 * lambdas suit row-content slots, and the last two suit slots that take a plain composable.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * Hoisted slot lambdas for the session detail screen. Each label reads the
 * current [com.bravitro.engine.client.strings.StringResolver] from
 * [LocalStringResolver] and resolves its text against [UiText].
 */
internal object SessionDetailLambdas {

    /**
     * The resolver is looked up inside the lambda body, so the text follows whatever resolver is
     * provided where the slot is composed.
     */
    val resumeLabel: @Composable RowScope.() -> Unit = {
        val pluralResolver = LocalStringResolver.current
        Text(pluralResolver.resolve(UiText.RESUME))
    }

    /**
     * Tinted with the theme's error colour to mark the reject action as destructive.
     */
    val rejectLabel: @Composable RowScope.() -> Unit = {
        val pluralResolver = LocalStringResolver.current
        Text(
            text = pluralResolver.resolve(UiText.REJECT),
            color = MaterialTheme.colorScheme.error,
        )
    }

    val clarifyLabel: @Composable RowScope.() -> Unit = {
        val pluralResolver = LocalStringResolver.current
        Text(pluralResolver.resolve(UiText.CLARIFY))
    }

    val planItLabel: @Composable RowScope.() -> Unit = {
        val pluralResolver = LocalStringResolver.current
        Text(pluralResolver.resolve(UiText.PLAN_IT))
    }

    val buildPlanLabel: @Composable RowScope.() -> Unit = {
        val pluralResolver = LocalStringResolver.current
        Text(pluralResolver.resolve(UiText.BUILD_THIS_PLAN))
    }

    /**
     * Uses the same error tint as rejectLabel.
     */
    val rejectResultsLabel: @Composable RowScope.() -> Unit = {
        val pluralResolver = LocalStringResolver.current
        Text(
            text = pluralResolver.resolve(UiText.REJECT_RESULTS),
            color = MaterialTheme.colorScheme.error,
        )
    }

    val cancelLabel: @Composable RowScope.() -> Unit = {
        val pluralResolver = LocalStringResolver.current
        Text(pluralResolver.resolve(UiText.CANCEL))
    }

    /**
     * Has no RowScope receiver, unlike the labels above.
     */
    val rejectResultsTitle: @Composable () -> Unit = {
        val pluralResolver = LocalStringResolver.current
        Text(pluralResolver.resolve(UiText.REJECT_RESULTS_TITLE))
    }

    /**
     * Has no RowScope receiver, matching rejectResultsTitle.
     */
    val rejectResultsBody: @Composable () -> Unit = {
        val pluralResolver = LocalStringResolver.current
        Text(pluralResolver.resolve(UiText.REJECT_RESULTS_BODY))
    }
}
