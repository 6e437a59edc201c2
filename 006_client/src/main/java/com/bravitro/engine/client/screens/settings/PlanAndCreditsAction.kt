/*
 * Opens plan and credits by delegating to the view model's onOpenPlanAndCredits.
 */
package com.bravitro.engine.client.screens.settings

private fun PlanAndCreditsAction(vm: SettingsViewModel) {
    vm.onOpenPlanAndCredits()
}
