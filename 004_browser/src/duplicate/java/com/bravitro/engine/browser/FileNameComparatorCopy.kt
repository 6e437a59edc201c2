package com.bravitro.engine.browser

import java.io.File

/** Orders files by their name. */
class FileNameComparatorCopy<T> : Comparator<T> {
    /**
     * Throws ClassCastException unless both arguments are File; names compare case-sensitively by
     * String order.
     */
    override fun compare(left: T, right: T): Int =
        compareValues((left as File).name, (right as File).name)
}
