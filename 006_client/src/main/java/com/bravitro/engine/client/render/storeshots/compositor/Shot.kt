package com.bravitro.engine.client.render.storeshots.compositor

/**
 * One shot: its [id], the [device] it is framed in, and the id of its caption.
 */
public data class Shot(public val id: String, public val device: String, public val captionId: String)
