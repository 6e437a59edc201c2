/*
 * Holds the password reset section's new-password label and back-to-sign-in button content, each
 * localized through the composition-local resolver.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString

/**
 * Composable lambda holders for [PasswordResetSection]'s label / button slots.
 */
internal object PasswordResetSectionLambdas {
    val newPasswordLabelContent: @Composable () -> Unit = {
        val localizer = LocalStringResolver.current
        Text(text = localizer.resolve(UiString.NEW_PASSWORD))
    }

    /**
     * The RowScope receiver fits a row-based button slot, and TextAlign.Center only has a visible
     * effect when the label spans several lines.
     */
    val backToSignInContent: @Composable RowScope.() -> Unit = {
        val localizer = LocalStringResolver.current
        Text(text = localizer.resolve(UiString.BACK_TO_SIGN_IN), textAlign = TextAlign.Center)
    }
}
