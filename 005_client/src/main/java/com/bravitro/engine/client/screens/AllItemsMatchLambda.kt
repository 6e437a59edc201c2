package com.bravitro.engine.client.screens

import com.bravitro.engine.client.mirror.MirrorClient2
import kotlinx.coroutines.CoroutineScope

/** Suspend predicate: returns true if every [names] entry exists at `client.joinPaths(dir, name)`. */
internal class AllItemsMatchLambda(private val names: List<String>, private val client: MirrorClient2, private val dir: String) : suspend (CoroutineScope) -> Boolean {
    /**
     * Stops at the first missing entry, so later names are never checked; an empty list yields
     * true.
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        for (name in names) {
            if (!client.exists(client.joinPaths(dir, name))) return false
        }
        return true
    }
}
