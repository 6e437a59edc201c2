/*
 * Boots the client engine in two phases. start runs one-time flavor setup on the IO dispatcher
 * inside produceState and composes nothing until that block returns the spec. startActive then
 * builds the backend session, slot map, screen registry and state holder, and exposes them through
 * composition locals around the theme and overlay layout. A backend session exists only when the
 * flavor has Supabase and no Auth slot override; it then supplies the auth slot, API client,
 * purchase flow and billing state. Screen status chooses between loaded theme tokens, feature
 * flags and typography and the spec's defaults.
 */
package com.bravitro.engine.client

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import coil3.ImageLoader
import coil3.PlatformContext
import coil3.compose.setSingletonImageLoaderFactory
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.instancekeeper.getOrCreateSimple
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.DomainAdapter
import com.bravitro.engine.api.client.FlavorId
import com.bravitro.engine.api.client.SlotId
import com.bravitro.engine.api.i18n.AppLanguage
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.auth.AuthClientRegistry
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.auth.SupabaseAuthManager
import com.bravitro.engine.client.auth.getEmailOrNull
import com.bravitro.engine.client.billing.founding.FoundingStatusProvider
import com.bravitro.engine.client.billing.founding.LocalBillingState
import com.bravitro.engine.client.billing.initBilling
import com.bravitro.engine.client.endpoint.DebugFlags
import com.bravitro.engine.client.debug.PictureIndex
import com.bravitro.engine.client.debug.isDebugBuild
import com.bravitro.engine.client.strings.AppSettings
import com.bravitro.engine.client.i18n.currentLanguage
import com.bravitro.engine.client.i18n.stringResolverFor
import com.bravitro.engine.client.nav.AuthFlowHost
import com.bravitro.engine.client.nav.EntryLinkRouter
import com.bravitro.engine.client.net.ApiClient
import com.bravitro.engine.client.theme.InLayerOverlays
import com.bravitro.engine.client.overlay.notice.LayoutSink
import com.bravitro.engine.client.overlay.notice.LocalLayoutSink
import com.bravitro.engine.client.overlay.notice.LocalMediaGenerationRecord
import com.bravitro.engine.client.overlay.notice.MediaGenerationRecord
import com.bravitro.engine.client.platform.AtomKeys
import com.bravitro.engine.client.platform.AudioKeys
import com.bravitro.engine.client.platform.ImageLoaderSetup
import com.bravitro.engine.client.platform.IoDispatchers
import com.bravitro.engine.client.platform.PlatformDispatchers
import com.bravitro.engine.client.platform.PlatformLifecycleEffect
import com.bravitro.engine.client.platform.PlatformStartupEffect
import com.bravitro.engine.client.platform.SupportMail
import com.bravitro.engine.client.platform.SystemBarsEffect
import com.bravitro.engine.client.platform.currentLocaleTag
import com.bravitro.engine.client.slots.ScreenComponentFactory
import com.bravitro.engine.client.screens.LocalPurchaseFlow
import com.bravitro.engine.client.screens.SecureStorageNotice
import com.bravitro.engine.client.storage.SecretKeyHolder
import com.bravitro.engine.client.AppTheme
import com.bravitro.engine.client.theme.LocalThemeOverlayState
import com.bravitro.engine.client.theme.OverlayLayout
import com.bravitro.engine.client.theme.ThemeMode
import com.bravitro.engine.client.theme.ThemeModeResolver
import com.bravitro.engine.client.theme.ThemeOverlay
import com.bravitro.engine.client.theme.ThemeOverlayState
import com.bravitro.engine.client.theme.ThemeState
import com.bravitro.engine.client.theme.isThemeOverlayEnabled
import com.russhwolf.settings.Settings
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.withContext

/**
 * Public entry-point facade for the engine.
 *
 * Consumers call `Engine.start(spec, componentContext, domainAdapter, ...)` to bring up the
 * full client UI.
 *
 * Options:
 * - [systemDarkTheme] — platform's current dark-mode preference, used when
 *   the resolved theme mode is [ThemeMode.System].
 * - [slotOverrides] — per-flavor Composable substitutions keyed by
 *   [SlotId].
 */
object Engine {

    /**
     * Reads the multiplatform-settings keys on [IoDispatchers.Io] so the
     * settings store is loaded off the main thread.
     */
    suspend fun prefetchSettingsKeys() {
        withContext(IoDispatchers.Io) {
            // The returned key set is discarded; only the read itself matters.
            Settings().keys
        }
    }

    /**
     * Runs the flavor's startup work on [IoDispatchers.Io] and composes the
     * engine once it has finished; nothing is composed before that.
     */
    @Composable
    fun start(
        spec: ClientFlavorSpec,
        componentContext: ComponentContext,
        domainAdapter: DomainAdapter,
        systemDarkTheme: Boolean = false,
        slotOverrides: Map<SlotId, @Composable (ComponentContext, ScreenState) -> Unit> = emptyMap(),
        externalAuthState: StateFlow<AuthState>? = null,
        onAuthReady: ((SupabaseAuthManager) -> Unit)? = null,
        brandMark: Painter? = null,
    ) {
        // The state starts as null, which keeps startActive out of composition. When spec changes,
        // the producer reruns, but the previous spec stays in place until the new setup returns.
        val startedSpec by produceState<ClientFlavorSpec?>(null, spec) {
            value = withContext(IoDispatchers.Io) {
                prefetchSettingsKeys()
                DebugFlags.clearProductionDebugFlag()
                PictureIndex.init()
                SecretKeyHolder.init(spec.id, spec.displayName)
                AudioKeys.setLocalModel(spec.localModel)
                // The signed-in email is used when one exists, otherwise the flavor id, so the
                // shared text is never null.
                EntryLinkRouter.setSharedText(getEmailOrNull() ?: spec.id)
                AtomKeys.init()
                SupportMail.init(spec.legal.supportEmail)
                // The engine binds its own auth client only when the flavor
                // has a backend and does not supply its own auth slot.
                if (spec.hasSupabase && !slotOverrides.containsKey(SlotIds.Auth)) {
                    // The project pair is destructured into the base URL and a wrapped key, and
                    // the key is unwrapped with .value for the client.
                    val (url, key) = spec.supabaseProject()
                    AuthClientRegistry.getOrCreateClient(
                        baseUrl = url,
                        apiKey = key.value,
                        clientId = spec.id,
                        isCookieSession = spec.daemonBinding.cookieSession,
                    )
                    // Billing is started only on this backend path, so flavors without Supabase,
                    // or with their own Auth slot, never call initBilling here.
                    initBilling(spec)
                }
                // Returning the spec sets the produced state, which lets the let block below
                // compose startActive.
                spec
            }
        }

        // Until setup finishes, nothing is emitted.
        startedSpec?.let { readySpec ->
            startActive(
                readySpec,
                componentContext,
                domainAdapter,
                systemDarkTheme,
                slotOverrides,
                externalAuthState,
                onAuthReady,
                brandMark,
            )
        }
    }

    /**
     * Builds the active engine UI from an already-initialised spec. It creates or skips the
     * backend session, merges slots, creates the state holder, derives theme, language and layout
     * direction, and provides all of them as composition locals before rendering the root.
     */
    @Composable
    private fun startActive(
        spec: ClientFlavorSpec,
        componentContext: ComponentContext,
        domainAdapter: DomainAdapter,
        systemDarkTheme: Boolean,
        slotOverrides: Map<SlotId, @Composable (ComponentContext, ScreenState) -> Unit>,
        externalAuthState: StateFlow<AuthState>?,
        onAuthReady: ((SupabaseAuthManager) -> Unit)?,
        brandMark: Painter?,
    ) {
        // testMode is only allowed in debug builds.
        require(!spec.testMode || isDebugBuild()) {
            "testMode=true forbidden in production builds (flavor=${spec.id})"
        }

        // Registered on each composition of startActive; the factory builds loaders through
        // buildImageLoader below.
        setSingletonImageLoaderFactory { context -> buildImageLoader(context) }

        // The presence of an Auth override is one of the keys, so adding or removing that override
        // recreates or drops the session.
        val session = remember(
            spec.id,
            spec.hasSupabase,
            componentContext,
            slotOverrides.containsKey(SlotIds.Auth),
        ) {
            // Same condition as the auth client setup in start, so a session exists exactly when
            // the engine bound its own auth client.
            if (!slotOverrides.containsKey(SlotIds.Auth) && spec.hasSupabase) {
                BackendSession.create(spec, componentContext)
            } else {
                // A null session means auth comes from outside or the flavor has no backend; later
                // code falls back to externalAuthState and a standalone ApiClient.
                null
            }
        }

        // With an engine-owned session, the auth slot is filled by the engine's auth flow.
        val slots = if (session != null) {
            // A session exists only when overrides lack an Auth key, so this addition never
            // replaces a caller's override. For example, overrides {Home} become {Home, Auth}.
            slotOverrides + mapOf(
                SlotIds.Auth to @Composable { _: ComponentContext, _: ScreenState ->
                    AuthFlowHost(
                        session.navigator,
                        session.authManager,
                        session.apiClient,
                        domainAdapter.authTitle,
                        domainAdapter.authSubtitle,
                    )
                },
            )
        } else {
            slotOverrides
        }

        // Keyed on the auth manager, so the callback fires once per new manager and never while
        // the session is null.
        LaunchedEffect(session?.authManager) {
            session?.authManager?.let { onAuthReady?.invoke(it) }
        }

        // Keyed only on spec.id, so a changed slot map with the same id keeps the earlier
        // registry.
        val registry = remember(spec.id) {
            ScreenComponentFactory.create(spec, slots)
        }
        // Also keyed on spec.id alone. The session's client is reused when present, and an
        // external auth state takes precedence over the session's. The last argument is true only
        // when there is no session.
        val engineState = remember(spec.id) {
            val apiClient = session?.apiClient ?: ApiClient(spec, externalAuthState)
            EngineStateHolder(
                spec,
                domainAdapter,
                componentContext,
                externalAuthState ?: session?.authManager?.authState,
                apiClient,
                session == null,
            )
        }

        val status by engineState.status.collectAsState()
        val strings by engineState.strings.collectAsState()
        val typography by engineState.typography.collectAsState()
        val themeMode by ThemeState.darkModeFlow().collectAsState()

        // Only a Loaded status supplies server theme tokens; any other status falls back to the
        // spec defaults.
        val themeTokens = when (val s = status) {
            is ScreenState.Loaded -> s.themeTokens
            else -> spec.defaultThemeTokens
        }
        // Same fallback rule as the theme tokens, applied to feature flags.
        val featureFlags = when (val s = status) {
            is ScreenState.Loaded -> s.featureFlags
            else -> spec.defaultFeatureFlags
        }
        // Loaded typography is used only with a Loaded status, so a stale typography value is
        // ignored while loading or on error.
        val currentTypography = if (status is ScreenState.Loaded) typography else spec.defaultTypography
        // The resolver combines tokens and the user's mode. If it yields System, the caller's
        // systemDarkTheme flag decides, for example false by default.
        val darkTheme = when (ThemeModeResolver.resolveThemeMode(themeTokens, themeMode)) {
            ThemeMode.Dark -> true
            ThemeMode.Light -> false
            ThemeMode.System -> systemDarkTheme
        }

        val selectedLanguage by AppSettings.flow().collectAsState()
        val localeTag = currentLocaleTag()
        // The selected setting and the locale tag act only as recompute keys; currentLanguage is
        // called without them.
        val language = remember(selectedLanguage, localeTag) {
            currentLanguage()
        }
        val displayStrings = remember(strings, language) {
            localizeStrings(strings, language)
        }
        // Built from strings only; language is a key so the resolver is recreated on a language
        // switch as well.
        val stringResolver = remember(strings, language) {
            stringResolverFor(strings)
        }
        // Only AppLanguage.Rtl produces right-to-left layout; every other language uses
        // left-to-right.
        val layoutDirection = if (language == AppLanguage.Rtl) {
            LayoutDirection.Rtl
        } else {
            LayoutDirection.Ltr
        }

        // Retained across configuration changes through the component's instance keeper.
        val noticeCenter = remember(componentContext) {
            // The fixed key "NoticeCenter" returns the same record for this component on later
            // lookups, so pending notices outlive recreated composition.
            componentContext.instanceKeeper.getOrCreateSimple("NoticeCenter") {
                MediaGenerationRecord()
            }
        }
        // Held with plain remember, so unlike the notice record it is not kept in the instance
        // keeper.
        val layoutSink = remember { LayoutSink() }

        // Clears pending notices whenever the signed-in JWT changes, ignoring the initial value.
        val authState = externalAuthState ?: session?.authManager?.authState
        // Anonymous maps to "", a signed-in state to its JWT, and other states are dropped. For
        // example, Anonymous followed by SignedIn(A) emits "" then "A"; drop(1) skips "", so the
        // record is cleared once on "A". Repeating A clears nothing. A null authState makes this a
        // no-op.
        LaunchedEffect(authState, noticeCenter) {
            authState
                ?.mapNotNull { state ->
                    when (state) {
                        is AuthState.SignedIn -> state.jwt
                        AuthState.Anonymous -> ""
                        else -> null
                    }
                }
                ?.distinctUntilChanged()
                ?.drop(1)
                ?.collect { noticeCenter.clear() }
        }

        // Given the same record that the overlays and LocalMediaGenerationRecord use.
        SecureStorageNotice(noticeCenter)

        // Effort level is only taken when it belongs to the client's current user.
        val effort: EffortLevel? = session?.apiClient?.let { client ->
            client.effortFlow().collectAsState().value
                ?.takeIf { it.first == client.currentUserId() }
                ?.second
        }

        // Without a session, the purchase flow and billing state are provided as null, and effort
        // is null.
        CompositionLocalProvider(
            LocalThemeMap provides themeTokens,
            LocalFeatureFlags provides featureFlags,
            LocalEffort provides effort,
            LocalStrings provides displayStrings,
            LocalTypography provides currentTypography,
            LocalStringResolver provides stringResolver,
            LocalLayoutDirection provides layoutDirection,
            LocalLegal provides spec.legal,
            LocalUpdateLinks provides spec.updateLinks,
            LocalGoogleClientId provides spec.supabase.googleWebClientId,
            LocalPurchaseFlow provides session?.purchaseFlow,
            LocalBillingState provides remember(session?.apiClient) {
                // A billing provider is created once per API client instance and is only available
                // with an engine-owned session.
                session?.apiClient?.let { FoundingStatusProvider.create(spec, it) }
            },
            LocalCompanionApps provides spec.companionApps,
            LocalBrandMark provides brandMark,
            LocalFlavorId provides FlavorId.of(spec.id),
            LocalDisplayName provides spec.displayName,
            LocalMediaGenerationRecord provides noticeCenter,
            LocalLayoutSink provides layoutSink,
        ) {
            // The second argument tells the effect whether the user follows the system mode.
            SystemBarsEffect(darkTheme, themeMode == ThemeMode.System)
            PlatformStartupEffect()
            PlatformLifecycleEffect()
            AppTheme(themeTokens, currentTypography, darkTheme) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background,
                ) {
                    // The overlay state is always remembered, but it is exposed through the local
                    // only when the overlay is enabled; ThemeOverlay receives it either way.
                    val themeOverlayState = remember { ThemeOverlayState() }
                    CompositionLocalProvider(
                        LocalThemeOverlayState provides if (isThemeOverlayEnabled()) themeOverlayState else null,
                    ) {
                        // The first lambda holds the theme and notice overlays; the trailing
                        // lambda holds the app root.
                        OverlayLayout(
                            {
                                ThemeOverlay(themeOverlayState)
                                InLayerOverlays(noticeCenter, layoutSink)
                            },
                        ) {
                            // The status, registry and retry callback let the root render the
                            // current state and ask the state holder to reload.
                            EngineAppRoot(status, registry, componentContext, engineState::retry)
                        }
                    }
                }
            }
        }
    }

    /**
     * Decoding runs on the platform dispatcher, and the built loader is passed to
     * ImageLoaderSetup.configure before it is returned.
     */
    private fun buildImageLoader(context: PlatformContext): ImageLoader =
        ImageLoader.Builder(context)
            .decoderCoroutineContext(PlatformDispatchers.get())
            .build()
            .also { ImageLoaderSetup.configure(it) }
}
