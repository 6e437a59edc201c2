/*
 * Orders string-to-int map entries by their keys alone, in natural string order, ignoring the
 * counts.
 */
package com.bravitro.engine.api.git

import java.util.Comparator
import kotlin.comparisons.compareValues

internal class KeyComparator : Comparator<Map.Entry<String, Int>> {
    override fun compare(o1: Map.Entry<String, Int>, o2: Map.Entry<String, Int>): Int =
        compareValues(o1.key, o2.key)
}
