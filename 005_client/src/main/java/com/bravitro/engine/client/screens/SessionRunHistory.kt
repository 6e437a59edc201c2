/*
 * Serializable record of completed runs together with a replay of the current run.
 */
package com.bravitro.engine.client.screens

import kotlinx.serialization.Serializable

@Serializable
data class SessionRunHistory(val runs: List<CompletedRun>, val current: CurrentRunReplay)
