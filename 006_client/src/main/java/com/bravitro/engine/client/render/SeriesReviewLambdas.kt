/*
 * Keeps two composable lambdas for the series review. The picture lambda passes a fixed
 * description to SeriesReview.holdUntilVerified, with the plan lambda as renderPlan. The plan
 * lambda builds a quiz overlay from one SeriesReview question and shows it through SeriesJobList.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.screens.QuizOverlayState
import com.bravitro.engine.client.screens.SeriesJobList

/** Memoized composable-lambda holder for Series Review. */
internal object SeriesReviewLambdas {

    /**
     * These callbacks have empty bodies, so plan changes, value edits and dismissal are accepted
     * but change nothing.
     */
    private fun onSeriesPlanChange(id: String, chosen: String) {}
    private fun onSeriesValuesChanged(values: Map<String, String>) {}
    private fun onSeriesDismiss() {}

    /**
     * No remember wraps this call, so each run of the lambda creates a new "series-plan" overlay
     * in "en".
     */
    val seriesPlanLambda: @Composable () -> Unit = {
        val overlay = QuizOverlayState.create(
            "series-plan",
            listOf(SeriesReview.question()),
            "en"
        )
        SeriesJobList.holdUntilVerified(
            overlay = overlay,
            onChange = ::onSeriesPlanChange,
            onValuesChanged = ::onSeriesValuesChanged,
            onDismiss = ::onSeriesDismiss
        )
    }

    val seriesPictureLambda: @Composable () -> Unit = {
        SeriesReview.holdUntilVerified(
            description = "Pictures of our new lemon cake for the bakery's page",
            renderPlan = seriesPlanLambda
        )
    }
}
