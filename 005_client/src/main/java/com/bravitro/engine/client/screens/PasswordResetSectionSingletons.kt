/*
 * Keeps two composable lambdas as object properties, so every read returns the same lambda
 * instance. Each forwards to a private composable that reads the current string resolver and shows
 * one localized label.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * Composable lambda singletons used by the password reset section.
 */
internal object PasswordResetSectionSingletons {
    val newPasswordLambda: @Composable () -> Unit = @Composable {
        composeNewPasswordText()
    }

    /**
     * The RowScope receiver passes on implicitly to the extension composable. Of the two labels,
     * only the back-to-sign-in one is centered.
     */
    val backToSignInLambda: @Composable RowScope.() -> Unit = @Composable {
        composeBackToSignInText()
    }
}

@Composable
private fun composeNewPasswordText() {
    val strings = LocalStringResolver.current
    Text(strings.resolve(UiText.NEW_PASSWORD))
}

@Composable
private fun RowScope.composeBackToSignInText() {
    val strings = LocalStringResolver.current
    Text(
        strings.resolve(UiText.BACK_TO_SIGN_IN),
        textAlign = TextAlign.Center,
    )
}
