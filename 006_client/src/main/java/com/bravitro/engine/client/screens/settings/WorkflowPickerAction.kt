/*
 * Saves the workflow-picker toggle directly into AppSettings through setWorkflowPicker.
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.client.theme.AppSettings

private fun WorkflowPickerAction(appearance: AppSettings, enabled: Boolean) {
    appearance.setWorkflowPicker(enabled)
}
