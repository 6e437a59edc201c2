package com.bravitro.engine.api.git

/**
 * Orders entries by their path.
 */
class PathComparator<T> : Comparator<T> {
    /**
     * This only works when T is GitFileTree.IndexEntry; the casts throw otherwise.
     */
    override fun compare(a: T, b: T): Int {
        return compareValues(
            (a as GitFileTree.IndexEntry).path,
            (b as GitFileTree.IndexEntry).path
        )
    }
}
