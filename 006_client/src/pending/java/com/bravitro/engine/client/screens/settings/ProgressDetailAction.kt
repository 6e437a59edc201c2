package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.workflow.ProgressDetail
import com.bravitro.engine.client.theme.AppearanceSettings

/**
 * Writes straight to the appearance settings, bypassing the settings view model.
 */
private fun ProgressDetailAction(appearance: AppearanceSettings, detail: ProgressDetail) {
    appearance.setProgressDetail(detail)
}
