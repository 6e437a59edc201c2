/*
 * Ranks string-to-list entries by list size, largest first, because the operands are swapped in
 * compareValues.
 */
package com.bravitro.engine.api.git

import java.util.Comparator
import kotlin.comparisons.compareValues

internal class SizeComparator : Comparator<Map.Entry<String, List<String>>> {
    override fun compare(o1: Map.Entry<String, List<String>>, o2: Map.Entry<String, List<String>>): Int =
        compareValues(o2.value.size, o1.value.size)
}
