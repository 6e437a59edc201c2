package com.bravitro.engine.api.workflow

/**
 * The command statuses the server answers with; matched as exact lowercase strings.
 */
object ResponseStatuses {
    private val accepted = setOf("accepted", "resuming", "queued")
    private val refusals = setOf("rejected", "failed")

    fun acceptedStatuses(): Set<String> = accepted

    fun refusalStatuses(): Set<String> = refusals
}
