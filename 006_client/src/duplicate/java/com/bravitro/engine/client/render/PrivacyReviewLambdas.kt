package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable

/** Memoized composable-lambda holder for Privacy Review. */
internal object PrivacyReviewLambdas {

    /**
     * Kept in an object property so every caller reuses one lambda instance.
     */
    val privacyReviewLambda: @Composable () -> Unit = {
        PrivacyReviewContent()
    }
}
