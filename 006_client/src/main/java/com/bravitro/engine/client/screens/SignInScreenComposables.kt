/*
 * Supplies the sign-in screen's labels as reusable composable lambdas. Each one reads the string
 * resolver from the composition local and renders one resolved UiString as Text. The RowScope
 * variants can only be invoked inside a row receiver, and they center their text.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString

/**
 * Composable callbacks for sign-in screen labels.
 */
object SignInScreenComposables {

    /**
     * The resolver is read inside the lambda, so the text follows whatever resolver is provided
     * where the label is composed, not where this object is initialized.
     */
    val emailLabel: @Composable () -> Unit = {
        val resolver = LocalStringResolver.current
        Text(resolver.resolve(UiString.EMAIL))
    }

    val passwordLabel: @Composable () -> Unit = {
        val resolver = LocalStringResolver.current
        Text(resolver.resolve(UiString.PASSWORD))
    }

    /**
     * TextAlign.Center only has a visible effect once the text wraps onto several lines, because
     * this Text has no width modifier and sizes to its content.
     */
    val forgotPasswordLabel: @Composable RowScope.() -> Unit = {
        val resolver = LocalStringResolver.current
        Text(
            text = resolver.resolve(UiString.FORGOT_PASSWORD),
            textAlign = TextAlign.Center,
        )
    }

    val useEmailCodeLabel: @Composable RowScope.() -> Unit = {
        val resolver = LocalStringResolver.current
        Text(
            text = resolver.resolve(UiString.USE_EMAIL_CODE),
            textAlign = TextAlign.Center,
        )
    }

    val usePasswordLabel: @Composable RowScope.() -> Unit = {
        val resolver = LocalStringResolver.current
        Text(
            text = resolver.resolve(UiString.USE_PASSWORD),
            textAlign = TextAlign.Center,
        )
    }

    val cancelLabel: @Composable RowScope.() -> Unit = {
        val resolver = LocalStringResolver.current
        Text(
            text = resolver.resolve(UiString.CANCEL),
            textAlign = TextAlign.Center,
        )
    }
}
