package com.bravitro.engine.client.screens.state

/** Orders saved documents by most recent use first. */
class UsedAtComparator<T> : Comparator<T> {
    /**
     * Arguments are swapped so newer usedAt sorts first; any element that is not a SavedDocument
     * throws ClassCastException.
     */
    override fun compare(left: T, right: T): Int =
        compareValues((right as SavedDocument).usedAt, (left as SavedDocument).usedAt)
}
