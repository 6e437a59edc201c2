/*
 * Orders files by the case-sensitive String order of their names, so "Z.png" sorts before "a.png".
 */
package com.bravitro.engine.client.render.storeshots.compositor

import java.io.File

/** By-name file comparator. */
class FileNameOrderComparator : Comparator<File> {
    override fun compare(a: File, b: File): Int = compareValues(a.name, b.name)
}
