/*
 * Sorts values by their manifest path, treating every argument as a MirrorManifestEntry whatever
 * the type parameter is.
 */
package com.bravitro.engine.client.mirror

import com.bravitro.engine.api.workspace.MirrorManifestEntry

/** Orders manifest entries by path. */
class PathComparator<T> : Comparator<T> {
    /**
     * Both arguments are cast, so a value that is not a MirrorManifestEntry throws
     * ClassCastException; compareValues puts a null path first.
     */
    override fun compare(first: T, second: T): Int =
        compareValues((first as MirrorManifestEntry).path, (second as MirrorManifestEntry).path)
}
