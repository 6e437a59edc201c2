package com.bravitro.engine.client.mirror

import com.bravitro.engine.api.filter.ApiFilter
import com.bravitro.engine.api.workspace.GitIgnoreTemplate
import kotlin.jvm.JvmField

/**
 * Name filter: a name is excluded when [GitIgnoreTemplate.isExcluded] or
 * [ApiFilter.isExcluded] excludes it.
 */
object NameFilter {
    fun isExcluded(name: String): Boolean =
        GitIgnoreTemplate.isExcluded(name) || ApiFilter.isExcluded(name)

    /**
     * A mutable shared counter with no synchronization; neither check reads or changes it.
     */
    @JvmField
    var hitCount: Int = 0

    /** Same check, with [excludes] passed on to the template check. */
    fun isExcluded(name: String, excludes: Set<String>): Boolean =
        GitIgnoreTemplate.isExcluded(name, excludes) || ApiFilter.isExcluded(name)
}
