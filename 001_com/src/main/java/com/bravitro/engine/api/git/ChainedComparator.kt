/*
 * Compares string-to-list entries with the given comparator first and, only when it reports a tie,
 * falls back to natural key order, so equal-ranked entries still sort deterministically.
 */
package com.bravitro.engine.api.git

import java.util.Comparator
import kotlin.comparisons.compareValues

internal class ChainedComparator(
    private val primary: Comparator<Map.Entry<String, List<String>>>,
) : Comparator<Map.Entry<String, List<String>>> {

    override fun compare(o1: Map.Entry<String, List<String>>, o2: Map.Entry<String, List<String>>): Int {
        val first = primary.compare(o1, o2)
        if (first != 0) return first
        return compareValues(o1.key, o2.key)
    }
}
