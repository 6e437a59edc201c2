package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * Composable slot lambdas used by PurchaseProblemViews.kt.
 */
internal object PurchaseProblemViewsLambdas {
    /**
     * RowScope receiver matches a button content slot; the text is resolved at composition time
     * from LocalStringResolver.
     */
    val contactSupportLabel: @Composable RowScope.() -> Unit = {
        val resolver = LocalStringResolver.current
        Text(text = resolver(UiText.CONTACT_SUPPORT))
    }
}
