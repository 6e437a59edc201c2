/*
 * Keeps the Retry button's label as one object-level composable lambda.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString

/**
 * Composable lambda holders for [OfflineScreen]'s Retry button slot.
 */
internal object OfflineScreenLambdas {
    /**
     * Reads the resolver from the composition local when composed, so the label follows whichever
     * resolver is provided there.
     */
    val retryContent: @Composable RowScope.() -> Unit = {
        val localizer = LocalStringResolver.current
        Text(text = localizer.resolve(UiString.RETRY))
    }
}
