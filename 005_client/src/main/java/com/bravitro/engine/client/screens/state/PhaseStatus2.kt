package com.bravitro.engine.client.screens.state

/**
 * Per-phase execution status in the visual plan.
 */
enum class PhaseStatus2 {
    /** Phase completed successfully. */
    COMPLETED,
    /** Phase is currently executing. */
    ACTIVE,
    /** Phase has not started yet. */
    PENDING,
    /** Workflow suspended at this phase. */
    SUSPENDED,
    /** Phase is being redrafted. */
    REDRAFTING,
    /** Phase failed terminally. */
    FAILED,
    /** Workflow or phase cancelled. */
    CANCELLED,
    /** Phase was skipped. */
    SKIPPED;

    /** True for terminal states where no further progress is expected. */
    val isTerminal: Boolean get() = this == COMPLETED || this == FAILED || this == CANCELLED
}
