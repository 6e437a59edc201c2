package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.client.theme.AppearanceSettings

/**
 * Writes straight to the appearance settings, bypassing the settings view model.
 */
private fun WorkflowPickerAction(appearance: AppearanceSettings, enabled: Boolean) {
    appearance.setWorkflowPicker(enabled)
}
