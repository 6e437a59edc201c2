package com.bravitro.engine.client.render

import com.bravitro.engine.api.locale.Locale2

/**
 * One screen the matrix renders: its name, layout, flavor, tags and an optional note.
 */
private class ScreenSpec2(
    val name: String,
    val layout: ScreenState2,
    val flavor: Locale2 = Locale2.Default,
    val tags: List<String> = emptyList(),
    val note: String? = null,
)
