package com.bravitro.engine.client.render

/** A display class: id, logical size in dp and density. */
internal class DisplayProfile2(val id: String, val widthDp: Int, val heightDp: Int, val density: Float)
