package com.bravitro.engine.client.screens

/**
 * The status a run is shown with.
 */
enum class RunStatus {
    Running,
    Stalled,
    Failed,
    Complete,
    Offline,
    Neutral,
}

/** The tone a banner or status panel is drawn in: the run status of the same name. */
typealias BannerTone = RunStatus

/** The severity a file row or media job is drawn in: the run status of the same name. */
typealias ErrorSeverity = RunStatus
