package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect

/**
 * Tracks open popover covers: an explicit open count and each [PopoverCover]'s measured
 * window bounds.
 */
internal object PopoverRegistry {
    var openCount by mutableIntStateOf(0)
    val bounds = mutableStateMapOf<PopoverCover, Rect>()

    /** True when a cover is explicitly open, or a registered cover's bounds overlap [rect]. */
    fun isOccupied(rect: Rect?): Boolean =
        openCount > 0 || (rect != null && bounds.values.any { it.overlaps(rect) })

    /**
     * Dismisses every registered cover, returning whether there was any.
     */
    fun dismissAll(): Boolean {
        // The keys are copied first because dismiss callbacks may remove entries from the map
        // during the loop.
        val covers = bounds.keys.toList()
        for (cover in covers) cover.dismiss()
        // The result reflects the snapshot taken before dismissing, not what is left afterwards.
        return covers.isNotEmpty()
    }
}
