/*
 * Orders integer ranges by their start value alone, so ranges sharing a start compare as equal.
 */
package com.bravitro.engine.api.common

import kotlin.Comparator
import kotlin.comparisons.compareValues
import kotlin.ranges.IntRange

/** Compares ranges by their first element. */
class RangeFirstComparator<T> : Comparator<IntRange> {
    /**
     * For 2..9 versus 5..6 the result is negative, since only starts are compared.
     */
    override fun compare(o1: IntRange, o2: IntRange): Int
        = compareValues(o1.first, o2.first)
}
