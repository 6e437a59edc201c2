package com.bravitro.engine.client.render.storeshots

/**
 * Checks made on a captured frame: [facts] are named observations, [refusals] are the reasons
 * the frame is refused.
 */
internal data class FrameChecks(val facts: Map<String, String>, val refusals: List<String>)
