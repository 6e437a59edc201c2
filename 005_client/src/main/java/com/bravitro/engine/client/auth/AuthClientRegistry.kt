/*
 * Caches one AuthManager per flavor and backend URL for the whole process, all sharing a
 * main-dispatcher scope whose SupervisorJob keeps one child's failure from cancelling the rest.
 * The apiKey passed on later calls for an already cached key is ignored.
 */
package com.bravitro.engine.client.auth

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Suppress("MemberVisibilityCanBePrivate")
object AuthClientRegistry {
    private val cache = AtomicReference<Map<String, Lazy<AuthManager>>>(emptyMap())
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun getOrCreate(
        backendUrl: String,
        apiKey: String,
        flavorId: String,
    ): AuthManager {
        val cacheKey = "$flavorId|$backendUrl"
        val lazy = lazy { createInstance(backendUrl, apiKey, flavorId) }

        while (true) {
            val snapshot = cache.get()
            snapshot[cacheKey]?.let { return it.value }
            // On a lost race the loop rereads the map; the losing lazy is never evaluated, so only
            // one instance is built per key.
            if (cache.compareAndSet(snapshot, snapshot + (cacheKey to lazy))) return lazy.value
        }
    }

    private fun createInstance(
        backendUrl: String,
        apiKey: String,
        key: String,
    ): AuthManager = AuthManager(
        supabaseUrl = backendUrl,
        publishableKey = apiKey,
        scope = scope,
        flavorId = key,
    )
}
