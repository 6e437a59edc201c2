/*
 * Keeps one shared SupabaseAuthManager per app id and base URL, stored as lazy entries in an
 * immutable map inside an AtomicReference. getOrCreateClient retries a compare-and-set until it
 * finds or publishes an entry, and createClient builds each manager on one shared main-dispatcher
 * scope.
 */
package com.bravitro.engine.client.auth

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object AuthClientRegistry {
    private val clientCache = AtomicReference<Map<String, Lazy<SupabaseAuthManager>>>(emptyMap())
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun getOrCreateClient(
        baseUrl: String,
        anonKey: String,
        appId: String,
        persistSession: Boolean = false
    ): SupabaseAuthManager {
        // The key leaves out anonKey and persistSession, so a later call differing only in those
        // gets the first client.
        val clientKey = "$appId|$baseUrl"

        // A lazy wrapper means a thread that loses the compare-and-set never builds a manager.
        val lazyClient = lazy {
            createClient(baseUrl, anonKey, appId, persistSession)
        }

        while (true) {
            val currentCache = clientCache.get()
            currentCache[clientKey]?.let { return it.value }

            val newCache = currentCache + (clientKey to lazyClient)

            if (clientCache.compareAndSet(currentCache, newCache)) {
                return lazyClient.value
            }
        }
    }

    private fun createClient(
        baseUrl: String,
        anonKey: String,
        appId: String,
        persistSession: Boolean
    ): SupabaseAuthManager {
        return SupabaseAuthManager(
            supabaseUrl = baseUrl,
            supabaseAnonKey = anonKey,
            applicationScope = scope,
            appId = appId,
            storageKey = PictureIndex.getOverrideKey() ?: appId,
            persistSession = persistSession
        )
    }

}
