package com.bravitro.engine.client.theme

import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.ProgressDetail
import com.bravitro.engine.client.strings.UiString

/**
 * Shared helpers for the workflow progress-detail setting.
 */

/**
 * Full list of values the picker exposes: AUTO (`null`) first, then
 * the [ProgressDetail] modes (DETAILED → SHORT → QUIET).
 */
val allModes: List<ProgressDetail?> = listOf(null) + ProgressDetail.entries

/** Display label for one mode. `null` = AUTO. */
fun progressDetailFor(detail: ProgressDetail?): UiString = when (detail) {
    // There is no else branch, so adding a ProgressDetail entry breaks compilation until it gets a
    // label.
    null -> UiString.PROGRESS_DETAIL_AUTO
    // AUTO has no enum entry; findMode turns the stored AUTO string back into null.
    ProgressDetail.DETAILED -> UiString.PROGRESS_DETAIL_DETAILED
    ProgressDetail.SHORT -> UiString.PROGRESS_DETAIL_SHORT
    ProgressDetail.QUIET -> UiString.PROGRESS_DETAIL_QUIET
}

/** Serialized value for the AUTO choice. */
private const val AUTO = "AUTO"

/** Map the nullable mode to the serialized string. Null serializes
 *  to [AUTO]. */
fun workflowName(detail: ProgressDetail?): String = detail?.name ?: AUTO

/** Inverse of [workflowName]. `AUTO` (or any unrecognised string)
 *  resolves to `null`. */
fun findMode(name: String?): ProgressDetail? = ProgressDetail.entries.firstOrNull { it.name == name }

/** Given the user's pick (null = AUTO) + the current effort level,
 *  return the verbosity the panel should render at. An explicit pick
 *  always wins; otherwise the effort level's default is used, and
 *  SHORT when no effort level is known. */
fun resolveMode(override: ProgressDetail?, level: EffortLevel?): ProgressDetail =
    override ?: (level?.progressDefault ?: ProgressDetail.SHORT)
