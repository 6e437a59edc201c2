package com.bravitro.engine.client.render.storeshots

/**
 * What the capture produced: [written] is whether an image was written, [refusals] are the
 * reasons found for refusing it.
 */
internal data class FrameOutcome(val written: Boolean, val refusals: List<String>)
