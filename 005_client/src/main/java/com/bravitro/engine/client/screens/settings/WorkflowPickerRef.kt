/*
 * Boolean callback that writes each value to AppSettings through setWorkflowPicker, rather than
 * going through SettingsViewModel.
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.client.theme.AppSettings

internal class WorkflowPickerRef(private val target: AppSettings): (Boolean) -> Unit {
    fun onWorkflowPickerChanged(enabled: Boolean) = target.setWorkflowPicker(enabled)
    override fun invoke(enabled: Boolean) = onWorkflowPickerChanged(enabled)
}
