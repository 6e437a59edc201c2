/*
 * Three private composable lambdas each wrap a private composable that shows one screen component
 * with fixed inputs: a menu button, the paywall legal footer keyed to renewal text, and the
 * privacy screen.
 */
package com.bravitro.engine.client.render

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.screens.MenuButton
import com.bravitro.engine.client.screens.PaywallLegalFooter
import com.bravitro.engine.client.screens.privacy.PrivacyScreen
import com.bravitro.engine.client.strings.UiText

private val reviewContentLambda: @Composable () -> Unit = { ReviewContent() }

/**
 * The ColumnScope receiver is passed as a plain argument that the callee ignores.
 */
private val paywallRenewalLambda: @Composable ColumnScope.() -> Unit = { PaywallRenewalContent(this) }

private val retryLambda: @Composable () -> Unit = { RetryContent() }

@Composable
private fun ReviewContent() {
    MenuButton(onClick = {})
}

@Composable
private fun PaywallRenewalContent(scope: ColumnScope) {
    PaywallLegalFooter(renewalKey = UiText.WRITER_PAYWALL_RENEWAL)
}

@Composable
private fun RetryContent() {
    PrivacyScreen(onBack = {})
}
