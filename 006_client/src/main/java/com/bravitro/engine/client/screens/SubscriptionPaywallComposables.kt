/*
 * Provides composable lambdas for the subscription paywall: an empty column body and a
 * continue-purchase label whose text is resolved through the composition-local string resolver at
 * composition time.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString

/**
 * Composable callbacks for the subscription paywall.
 */
object SubscriptionPaywallComposables {

    // Empty ColumnScope content.
    val emptyColumnContent: @Composable ColumnScope.() -> Unit = {}

    /**
     * The RowScope receiver lets this label fill a row-content slot directly.
     */
    val purchaseContinueLabel: @Composable RowScope.() -> Unit = {
        val resolver = LocalStringResolver.current
        Text(resolver.resolve(UiString.PURCHASE_CONTINUE))
    }
}
