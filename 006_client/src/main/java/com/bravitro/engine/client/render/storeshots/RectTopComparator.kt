/*
 * Orders any Rect subtype by ascending top edge, so sorting puts smaller top values first.
 */
package com.bravitro.engine.client.render.storeshots

import androidx.compose.ui.geometry.Rect
import java.util.Comparator

class RectTopComparator<T : Rect> : Comparator<T> {
    override fun compare(a: T, b: T): Int = a.top.compareTo(b.top)
}
