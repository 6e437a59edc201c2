package com.bravitro.engine.api.workflow

import kotlinx.serialization.Serializable

/**
 * Availability policy that disables individual commands or effort levels.
 */
@Serializable
data class WorkflowReleasePolicy(
    val disabledCommands: Set<String> = emptySet(),
    val disabledEfforts: Set<EffortLevel> = emptySet(),
) {
    fun allowsCommand(canonicalName: String): Boolean = canonicalName !in disabledCommands

    // A missing effort is only allowed while no effort level is disabled.
    fun allowsEffort(effort: EffortLevel?): Boolean =
        if (effort == null) disabledEfforts.isEmpty() else effort !in disabledEfforts

    /**
     * Lists only disabled entries, each false; distinct prefixes keep route and effort keys from
     * colliding.
     */
    fun featureFlags(): Map<String, Boolean> =
        disabledCommands.associate { routeKey(it) to false } +
            disabledEfforts.associate { effortKey(it) to false }

    companion object {
        /**
         * Strips one leading slash, so "/deploy" and "deploy" both give "workflow.route.deploy".
         */
        fun routeKey(commandName: String): String =
            "workflow.route.${commandName.removePrefix("/")}"

        fun effortKey(effort: EffortLevel): String =
            "workflow.effort.${effort.name.lowercase()}"
    }
}
