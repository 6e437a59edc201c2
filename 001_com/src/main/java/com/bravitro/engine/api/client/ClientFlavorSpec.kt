package com.bravitro.engine.api.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * ClientFlavorSpec — manifest describing what's "on" for a single shipped flavor.
 */
@Serializable
data class ClientFlavorSpec(
    val id: String,
    @SerialName("display_name") val displayName: String,
    @SerialName("daemon_binding") val daemonBinding: DaemonBinding,
    @SerialName("nav_graph") val navGraph: List<NavGraphSlot> = emptyList(),
    @SerialName("registered_screens") val registeredScreens: List<ScreenId> = emptyList(),
    @SerialName("registered_slots") val registeredSlots: List<SlotId> = emptyList(),
    @SerialName("default_feature_flags") val defaultFeatureFlags: Map<String, Boolean> = emptyMap(),
    @SerialName("default_theme_tokens") val defaultThemeTokens: Map<String, String> = emptyMap(),
    @SerialName("copy_overrides") val copyOverrides: Map<String, String> = emptyMap(),
    /** Per-flavor typography bundle. */
    @SerialName("default_typography") val defaultTypography: TypographySpec = TypographySpec(),
    val skus: List<SkuId> = emptyList(),

    /** Flat Supabase project URL; blank when not set on the flat columns. */
    @SerialName("supabase_url") val supabaseUrl: String = "",

    /** Flat Supabase publishable key paired with [supabaseUrl]. */
    @SerialName("supabase_publishable_key") val supabasePublishableKey: PublishableKey = PublishableKey(""),

    /** Nested Supabase block; preferred over the flat columns when its URL is set. */
    @SerialName("supabase") val supabase: SupabaseBinding = SupabaseBinding(),

    /** RevenueCat project-level keys. */
    @SerialName("revenue_cat") val revenueCat: RevenueCatBinding = RevenueCatBinding(),

    /** Public legal/support URLs. */
    @SerialName("legal") val legal: LegalLinks = LegalLinks(),

    /** Adjacent apps the shell owns UI for. */
    @SerialName("companion_apps") val companionApps: CompanionApps = CompanionApps(),

    /** Per-flavor Bugsee Android app token; empty by default. */
    @SerialName("bugsee_android_app_token") val bugseeAndroidAppToken: String = "",

    /** Version string reported by the stores; empty by default. */
    @SerialName("store_version") val storeVersion: String = "",

    /** Per-store public install URLs. */
    @SerialName("update_links") val updateLinks: AppUpdateLinks = AppUpdateLinks(),

    /** Whether RevenueCat should treat this flavor as Test Store / sandbox mode. */
    @SerialName("test_mode") val testMode: Boolean = false,

    /** Per-flavor "Coming Soon" gate. */
    @SerialName("coming_soon") val comingSoon: Boolean = false,

    /** Live-dictation capability stamped per flavor. */
    @SerialName("live_dictation") val liveDictation: Boolean = false,

    /** Local-model capability stamped per flavor. */
    @SerialName("local_model") val localModel: Boolean = false,
) {
    /**
     * Resolve the Supabase project as `(url, publishableKey)`.
     *
     * Prefers the nested [supabase] block; falls back to the flat columns
     * only when the nested URL is blank. Either element may be blank.
     */
    fun supabaseProject(): Pair<String, PublishableKey> =
        if (supabase.url.isBlank()) {
            // Reached only when the nested URL is blank, so both elements come from the flat
            // columns even if the nested key is set. URL and key always come from the same source.
            // hasSupabase is true exactly when the URL returned here is non-blank, though the key
            // may still be blank.
            supabaseUrl to supabasePublishableKey
        } else {
            // A non-blank nested URL wins outright: its key is returned even when blank, and the
            // flat key is never consulted as a fallback. For example, nested URL set with a blank
            // nested key and a filled flat key yields the nested URL and a blank key.
            supabase.url to supabase.publishableKey
        }

    /** True when the flavor has a usable Supabase project on either column. */
    val hasSupabase: Boolean get() = supabaseUrl.isNotBlank() || supabase.url.isNotBlank()

    /** Selects the Android RevenueCat key for the given binary type. */
    fun androidRevenueCatKey(debugBinary: Boolean): String =
        revenueCat.androidKeyFor(debugBinary)

    /** Selects the iOS RevenueCat key for the given binary type. */
    fun iosRevenueCatKey(debugBinary: Boolean): String =
        revenueCat.iosKeyFor(debugBinary)

    // An empty companion is declared so extension members can be attached as
    // ClientFlavorSpec.something. Removing it would break any such extensions.
    companion object
}
