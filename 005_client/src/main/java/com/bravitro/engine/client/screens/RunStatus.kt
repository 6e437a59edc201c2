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
