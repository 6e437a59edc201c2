package com.bravitro.engine.client.render.storeshots.compositor

/** Names starting with `iphone` sort ahead of the rest. */
class IphoneFirstComparator : Comparator<String> {
    /**
     * Arguments are swapped so true (starts with "iphone") sorts first; the match is
     * case-sensitive.
     */
    override fun compare(a: String, b: String): Int =
        compareValues(b.startsWith("iphone"), a.startsWith("iphone"))
}
