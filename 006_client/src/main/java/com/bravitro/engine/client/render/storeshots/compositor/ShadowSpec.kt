package com.bravitro.engine.client.render.storeshots.compositor

/**
 * Drop-shadow sizes: [shadow] and an optional [edge].
 */
public class ShadowSpec(
    val shadow: Int,
    val edge: Int? = null,
)
