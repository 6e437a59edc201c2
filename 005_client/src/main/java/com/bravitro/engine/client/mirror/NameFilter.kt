package com.bravitro.engine.client.mirror

import com.bravitro.engine.api.artifacts.ArtifactPaths
import com.bravitro.engine.api.workspace.IgnoreRules
import com.bravitro.engine.api.workspace.SecretFileDetector
import kotlin.jvm.JvmField

/**
 * Name filter: a name is excluded when [IgnoreRules.isIgnored] ignores it,
 * [SecretFileDetector.isSensitive] marks it as a secret or it is engine-owned (the mirror's own baseline and hash cache).
 */
object NameFilter {
    fun isExcluded(name: String): Boolean =
        IgnoreRules.isIgnored(name) || SecretFileDetector.isSensitive(name) || ArtifactPaths.isEngineOwned(name)

    /**
     * A mutable shared counter with no synchronization; neither check reads or changes it.
     */
    @JvmField
    var hitCount: Int = 0

    /** Same check, with [excludes] passed on to the ignore rules as their overrides. */
    fun isExcluded(name: String, excludes: Set<String>): Boolean =
        IgnoreRules.isIgnoredWithOverrides(name, excludes) || SecretFileDetector.isSensitive(name) ||
        ArtifactPaths.isEngineOwned(name)
}
