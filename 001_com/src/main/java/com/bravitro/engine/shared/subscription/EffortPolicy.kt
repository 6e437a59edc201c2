package com.bravitro.engine.shared.subscription

import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workspace.FileLimitBand
import com.bravitro.engine.api.workspace.PlanLimits

/** The default effort level and the file-limit bands it applies to. */
object EffortPolicy {
    /**
     * Bands other than plus and pro fall back to BALANCED; plus and pro get null, which leaves the
     * choice to the caller.
     */
    val defaultEffort: EffortLevel = EffortLevel.BALANCED

    /** True when [plan] is the lifetime plan. */
    fun isLifetimePlan(plan: PlanConfig): Boolean = plan == LifetimePlan

    /** The default effort for [band], or null for the plus and pro bands. */
    fun effortForBand(band: FileLimitBand): EffortLevel? = if (band != PlanLimits.plusBand && band != PlanLimits.proBand) defaultEffort else null
}
