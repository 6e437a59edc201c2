/*
 * Supplies reusable composable lambdas for upgrade-required content slots: an empty column body
 * and two labelMedium labels, each resolving its text through the current AppLocals value when
 * composed.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString

internal object UpgradeRequiredComposables {
    /**
     * Renders nothing, for a column slot that must be supplied but should stay empty.
     */
    val emptyColumnLambda: @Composable ColumnScope.() -> Unit = {}

    val accountTextLambda: @Composable RowScope.() -> Unit = {
        val strings = LocalStringResolver.current
        Text(
            strings.resolve(UiString.SETTINGS_ACCOUNT),
            style = MaterialTheme.typography.labelMedium,
        )
    }

    /**
     * Same style as the account label, but muted with the onSurfaceVariant color.
     */
    val differentAccountLambda: @Composable RowScope.() -> Unit = {
        val strings = LocalStringResolver.current
        Text(
            strings.resolve(UiString.USE_DIFFERENT_ACCOUNT),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
