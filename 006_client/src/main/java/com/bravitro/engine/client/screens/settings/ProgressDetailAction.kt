/*
 * Writes the chosen ProgressDetail straight into AppSettings, without going through the settings
 * view model.
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.workflow.ProgressDetail
import com.bravitro.engine.client.theme.AppSettings

private fun ProgressDetailAction(appearance: AppSettings, detail: ProgressDetail) {
    appearance.setProgressDetail(detail)
}
