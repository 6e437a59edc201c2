/*
 * Shares one slot lambda that draws a RowMarkIcon with the chevron DisclosureIcon.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.designsystem.atoms.DisclosureIcon
import com.bravitro.engine.client.designsystem.atoms.RowMarkIcon

internal object SettingsPagesSingletons {
    /**
     * Built once with the object, so every caller passes the identical reference.
     */
    val settingsPagesChevronLambda: @Composable () -> Unit = @Composable { SettingsPagesChevronContent() }

    @Composable
    private fun SettingsPagesChevronContent() {
        RowMarkIcon(DisclosureIcon.Chevron)
    }
}
