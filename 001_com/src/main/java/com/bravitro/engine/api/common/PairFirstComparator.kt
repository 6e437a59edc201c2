package com.bravitro.engine.api.common

import kotlin.Comparator
import kotlin.Pair
import kotlin.comparisons.compareValues

/** Compares pairs by their integer first component. */
class PairFirstComparator<T> : Comparator<Pair<Int, T>> {
    /**
     * Only the first component is compared, so pairs with equal first values rank as equal
     * whatever their second values hold.
     */
    override fun compare(o1: Pair<Int, T>, o2: Pair<Int, T>): Int =
        compareValues(o1.first, o2.first)
}
