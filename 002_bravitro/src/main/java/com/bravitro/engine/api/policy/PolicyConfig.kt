/*
 * Holds fixed policy tables: permitted action and endpoint names, an ordered list of published
 * policy versions and the image and series action subset. Checks drop any prefix up to the first
 * colon before matching, and version checks compare list positions, not string order.
 */
package com.bravitro.engine.api.policy

/** Policy configuration constants and allowed action registry. */
object PolicyConfig {
    
    /**
     * Action names matched by isAllowedAction once its colon prefix is removed.
     */
    private val allowedActions = setOf(
        "command.execute",
        "command.reply",
        "command.chain",
        "command.resume",
        "workflow.execute",
        "workflow.resume",
        "session.resume",
        "session.compact",
        "followup.suggest",
        "check.continue",
        "review.execute",
        "research.parallel",
        "spec.finish",
        "implementation.execute",
        "implementation.start",
        "implementation.evaluate",
        "agent.visualize",
        "cache.validate",
        "project.onboard",
        "reflexion.capture",
        "image.interpret",
        "image.start",
        "audio.interpret",
        "audio.start",
        "series.plan",
        "series.start",
        "memory.import.parse",
    )
    
    /**
     * isAllowedAction also accepts these paths, so one checked string may name either an action or
     * an endpoint.
     */
    private val allowedEndpoints = setOf(
        // Speech endpoints
        "/v1/transcribe",
        "/v1/speech/token",
        
        // Command endpoints
        "/v1/command/execute",
        
        // Agent endpoints
        "/v1/agent/run",
        "/v1/agent/resume",
        "/v1/agent/answer",
        "/v1/agent/visualize",
    )
    
    fun getAllowedActions(): Set<String> = allowedActions
    fun getAllowedEndpoints(): Set<String> = allowedEndpoints
    
    fun isAllowedAction(value: String): Boolean {
        // With no colon the whole string is kept, so both "ns:command.execute" and bare
        // "command.execute" pass; only the first colon splits.
        val actionPart = value.substringAfter(':')
        return actionPart in allowedActions || actionPart in allowedEndpoints
    }

    /** Published policy versions, ordered by list position. */
    val publishedVersions: List<String> = listOf(
        "2026-10-24",
        "2026-10-26",
        "2026-10-27",
        "2026-11-01",
        "2026-11-08",
        "2026-11-22",
        "2026-11-28",
    )

    /**
     * Taken from the final list entry; last() would throw if the list were empty.
     */
    val latestVersion: String = publishedVersions.last()

    /** Earliest published version counted as a Pictures partner version. */
    const val picturesPartnerVersion: String = "2026-11-28"

    /** Image and series actions. */
    val imageSeriesActions = setOf(
        "image.interpret",
        "image.start",
        "series.plan",
        "series.start",
    )

    /**
     * Fails object initialisation with IllegalArgumentException if the partner version is
     * unlisted, which keeps its index in isPicturesPartnerVersionOrLater non-negative.
     */
    init {
        require(publishedVersions.contains(picturesPartnerVersion)) {
            "PICTURES_PARTNER_VERSION must be a published version"
        }
    }

    /** Error identifiers for outdated or withdrawn AI consent. */
    const val consentOutdated = "ai_consent_outdated"
    const val consentWithdrawn = "ai_consent_withdrawn"

    fun isImageSeriesAction(value: String): Boolean =
        value.substringAfter(':') in imageSeriesActions

    fun isPicturesPartnerVersionOrLater(value: String?): Boolean {
        // Null or unpublished values give false; because the partner version is the final entry,
        // only that version itself currently passes.
        val index = publishedVersions.indexOf(value ?: return false)
        return index >= 0 && index >= publishedVersions.indexOf(picturesPartnerVersion)
    }
}
