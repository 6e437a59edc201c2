package com.bravitro.engine.api.git

/**
 * Orders entries by their path.
 */
class PathComparator<T> : Comparator<T> {
    /**
     * This only works when T is GitIndexReader2.Entry; the casts throw otherwise.
     */
    override fun compare(a: T, b: T): Int {
        return compareValues(
            (a as GitIndexReader2.Entry).path,
            (b as GitIndexReader2.Entry).path
        )
    }
}
