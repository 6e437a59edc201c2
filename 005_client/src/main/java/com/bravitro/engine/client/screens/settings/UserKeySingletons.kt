/*
 * Builds each label, title and body slot for the user key screen once, as object-level lambdas.
 * Each lambda forwards to a private composable that reads LocalStringResolver.current during
 * composition and shows the resolved UiText in a Text. The wording therefore follows whichever
 * resolver is provided above the call site.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * Stable-identity holders for the text-slot lambdas of the user key screen.
 */
internal object UserKeySingletons {
    /**
     * Created once when the object is first used, so the slot argument stays the same reference
     * across recompositions, unlike an inline lambda.
     */
    val copyLabelLambda: @Composable (androidx.compose.foundation.layout.RowScope) -> Unit = @Composable { CopyLabelContent(it) }

    @Composable
    private fun CopyLabelContent(it: androidx.compose.foundation.layout.RowScope) {
        Text(text = LocalStringResolver.current.resolve(UiText.COPY))
    }

    val reRegisterLabelLambda: @Composable (androidx.compose.foundation.layout.RowScope) -> Unit = @Composable { ReRegisterLabelContent(it) }

    @Composable
    private fun ReRegisterLabelContent(it: androidx.compose.foundation.layout.RowScope) {
        Text(text = LocalStringResolver.current.resolve(UiText.RE_REGISTER))
    }

    /**
     * Shows the same RE_REGISTER text as reRegisterLabelLambda but is a separate instance, so
     * changing one leaves the other untouched.
     */
    val reRegisterActionLabelLambda: @Composable (androidx.compose.foundation.layout.RowScope) -> Unit = @Composable { ReRegisterActionLabelContent(it) }

    @Composable
    private fun ReRegisterActionLabelContent(it: androidx.compose.foundation.layout.RowScope) {
        Text(text = LocalStringResolver.current.resolve(UiText.RE_REGISTER))
    }

    val cancelLabelLambda: @Composable (androidx.compose.foundation.layout.RowScope) -> Unit = @Composable { CancelLabelContent(it) }

    @Composable
    private fun CancelLabelContent(it: androidx.compose.foundation.layout.RowScope) {
        Text(text = LocalStringResolver.current.resolve(UiText.CANCEL))
    }

    /**
     * Unlike the labels above, this lambda and the body lambda take no RowScope, so they fit slots
     * that pass no scope.
     */
    val reRegisterTitleLambda: @Composable () -> Unit = @Composable { ReRegisterTitleContent() }

    @Composable
    private fun ReRegisterTitleContent() {
        Text(text = LocalStringResolver.current.resolve(UiText.RE_REGISTER_TITLE))
    }

    val reRegisterBodyLambda: @Composable () -> Unit = @Composable { ReRegisterBodyContent() }

    @Composable
    private fun ReRegisterBodyContent() {
        Text(text = LocalStringResolver.current.resolve(UiText.RE_REGISTER_BODY))
    }
}
