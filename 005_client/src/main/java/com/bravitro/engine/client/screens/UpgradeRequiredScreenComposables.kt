/*
 * Holds one empty ColumnScope lambda and two RowScope labels, all as shared object vals. Both
 * labels resolve localized text through LocalStringResolver and use labelMedium typography.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

internal object UpgradeRequiredScreenComposables {

    /**
     * Renders nothing, so any column slot given this lambda stays empty.
     */
    val columnPlaceholder: @Composable ColumnScope.() -> Unit = { renderColumnPlaceholder() }

    @Composable
    private fun ColumnScope.renderColumnPlaceholder() {
    }

    val accountSettingsLabel: @Composable RowScope.() -> Unit = { renderAccountSettingsLabel() }

    @Composable
    private fun RowScope.renderAccountSettingsLabel() {
        Text(
            text = LocalStringResolver.current.resolve(UiText.SETTINGS_ACCOUNT),
            style = MaterialTheme.typography.labelMedium,
        )
    }

    val useDifferentAccountLabel: @Composable RowScope.() -> Unit = { renderUseDifferentAccountLabel() }

    @Composable
    private fun RowScope.renderUseDifferentAccountLabel() {
        // Only this label overrides the color, using onSurfaceVariant. The account-settings label
        // inherits the default content color.
        Text(
            text = LocalStringResolver.current.resolve(UiText.USE_DIFFERENT_ACCOUNT),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

}
