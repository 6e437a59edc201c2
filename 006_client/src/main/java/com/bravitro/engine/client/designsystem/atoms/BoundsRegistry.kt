/*
 * Tracks the screen regions covered by glass menus so other code can ask whether a rect is hidden.
 * GlassMenuScope writes entries on layout and removes them on dispose. openCount is a separate
 * counter that callers set.
 */
package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect

/**
 * Registry of the window bounds of open glass menus. The maps are Compose snapshot state, so
 * readers recompose when bounds change.
 */
object BoundsRegistry {
    // Number of menus currently being shown; while it is positive everything counts as covered.
    var openCount by mutableIntStateOf(0)
    /**
     * Keyed by scope, so each menu holds one rect; re-layout overwrites it rather than adding a
     * duplicate.
     */
    val coverBounds = mutableStateMapOf<GlassMenuScope, Rect>()
    val boundsByKey = mutableStateMapOf<Any, Rect>()

    // True if a menu is open, or if any registered cover rect overlaps [rect].
    fun overlapsAny(rect: Rect?): Boolean {
        // While any menu is open, every rect counts as covered, even a null one.
        if (openCount > 0) return true
        if (rect == null) return false
        // Rect.overlaps is strict, so rects that only share an edge do not count as overlapping.
        return coverBounds.values.any { it.overlaps(rect) }
    }

    /** Close every registered glass menu; returns whether there was any. */
    fun dismissAll(): Boolean {
        // The keys are copied first, so removals triggered by onDismiss don't change the
        // collection being iterated.
        val live = coverBounds.keys.toList()
        live.forEach { it.onDismiss() }
        // The result reflects the copied keys: it is true even if every dismiss callback did
        // nothing.
        return live.isNotEmpty()
    }
}
