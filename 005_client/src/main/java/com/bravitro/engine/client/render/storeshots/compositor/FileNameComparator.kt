/*
 * Orders files by their last path element only, so same-named files in different directories
 * compare equal.
 */
package com.bravitro.engine.client.render.storeshots.compositor

import java.io.File

/** By-name file comparator. */
class FileNameComparator : Comparator<File> {
    override fun compare(a: File, b: File): Int = compareValues(a.name, b.name)
}
