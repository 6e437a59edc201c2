package com.bravitro.engine.api.cost

/**
 * Values describing how access was established.
 */
object AccessSource {
    /**
     * Plain strings, so a field holding them may carry other values too.
     */
    const val PAGE = "page"

    const val STORE = "store"

    const val GRANTED = "granted"

    const val UNREADABLE = "unreadable"
}
