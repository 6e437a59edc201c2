package com.bravitro.engine.client.desktop

import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.FlavorRegistry
import com.bravitro.engine.api.client.PublishableKey
import com.bravitro.engine.api.json.EngineJson

/**
 * The desktop flavor: the spec shipped as `flavors/<id>.json`, with the daemon and auth addresses
 * taken from settings so a run can point at servers on this machine.
 *
 * Settings (system property, else environment variable):
 * `engine.daemon.url` / `ENGINE_DAEMON_URL`, `engine.auth.url` / `ENGINE_AUTH_URL`,
 * `engine.auth.key` / `ENGINE_AUTH_KEY`.
 */
object DesktopFlavor {
    const val DEFAULT_ID: String = "desktop"

    fun load(
        id: String = DEFAULT_ID,
        setting: (String, String) -> String? = ::setting,
    ): ClientFlavorSpec {
        val text = DesktopFlavor::class.java.getResource("/flavors/$id.json")?.readText()
            ?: error("no flavor spec flavors/$id.json")
        val shipped = EngineJson.json.decodeFromString(ClientFlavorSpec.serializer(), text)
        val daemonUrl = setting("engine.daemon.url", "ENGINE_DAEMON_URL")
        val authUrl = setting("engine.auth.url", "ENGINE_AUTH_URL")
        val authKey = setting("engine.auth.key", "ENGINE_AUTH_KEY")
        return shipped.copy(
            daemonBinding = daemonUrl?.let { shipped.daemonBinding.copy(baseUrl = it) } ?: shipped.daemonBinding,
            supabase = shipped.supabase.copy(
                url = authUrl ?: shipped.supabase.url,
                publishableKey = authKey?.let(::PublishableKey) ?: shipped.supabase.publishableKey,
            ),
        )
    }

    /** Loads the flavor and registers it, once per id. */
    @JvmStatic
    @JvmOverloads
    fun register(id: String = DEFAULT_ID): ClientFlavorSpec =
        FlavorRegistry.flavors.firstOrNull { it.id == id } ?: load(id).also(FlavorRegistry::register)

    private fun setting(property: String, env: String): String? =
        System.getProperty(property)?.takeIf { it.isNotBlank() } ?: System.getenv(env)?.takeIf { it.isNotBlank() }
}
