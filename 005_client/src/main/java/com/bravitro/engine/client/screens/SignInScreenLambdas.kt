/*
 * Holds the sign-in screen's text slots as composable lambdas stored in object properties, so each
 * is created once and the same instance goes to every caller. Each label reads
 * LocalStringResolver.current when it composes, so it shows text from whichever resolver the
 * surrounding composition provides.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

object SignInScreenLambdas {
    /**
     * The two labels with no receiver fit any slot. The RowScope ones below can only be passed
     * where row-scoped content is expected.
     */
    val emailLabel: @Composable () -> Unit = @Composable {
        Text(LocalStringResolver.current.resolve(UiText.EMAIL))
    }

    val passwordLabel: @Composable () -> Unit = @Composable {
        Text(LocalStringResolver.current.resolve(UiText.PASSWORD))
    }

    /**
     * TextAlign.Center centres each line inside the Text, which matters when a long resolved label
     * wraps.
     */
    val forgotPasswordLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = LocalStringResolver.current.resolve(UiText.FORGOT_PASSWORD),
            textAlign = TextAlign.Center
        )
    }

    val useEmailCodeLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = LocalStringResolver.current.resolve(UiText.USE_EMAIL_CODE),
            textAlign = TextAlign.Center
        )
    }

    val usePasswordLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = LocalStringResolver.current.resolve(UiText.USE_PASSWORD),
            textAlign = TextAlign.Center
        )
    }

    val cancelLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = LocalStringResolver.current.resolve(UiText.CANCEL),
            textAlign = TextAlign.Center
        )
    }
}
