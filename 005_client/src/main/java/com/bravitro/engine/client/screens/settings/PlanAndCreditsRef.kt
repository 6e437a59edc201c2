package com.bravitro.engine.client.screens.settings

/**
 * Function object that forwards opening plan and credits to SettingsViewModel.
 */
internal class PlanAndCreditsRef(private val target: SettingsViewModel): () -> Unit {
    fun onOpenPlanAndCredits2() = target.onOpenPlanAndCredits()
    override fun invoke() = onOpenPlanAndCredits2()
}
