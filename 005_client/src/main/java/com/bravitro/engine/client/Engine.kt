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
import com.bravitro.engine.api.client.SlotId
import com.bravitro.engine.api.client.TypographySpec
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.billing.founding.FoundingSource
import com.bravitro.engine.client.billing.founding.LocalFoundingSource
import com.bravitro.engine.client.notice.noticeController
import com.bravitro.engine.client.notice.noticeHeight
import com.bravitro.engine.client.notice.NoticeController
import com.bravitro.engine.client.notice.NoticeHeight
import com.bravitro.engine.client.notice.NoticeHost
import com.bravitro.engine.client.files.isDevelopmentBuild
import com.bravitro.engine.client.nav.EngineNavHost
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.platform.FirstScreenDrawn
import com.bravitro.engine.client.platform.SystemBarAppearance
import com.bravitro.engine.client.platform.configureImageLoader
import com.bravitro.engine.client.platform.defaultDispatcher
import com.bravitro.engine.client.platform.systemLocaleKey
import com.bravitro.engine.client.privacy.AgeRecordSheet
import com.bravitro.engine.client.registry.SlotRegistry
import com.bravitro.engine.client.screens.LocalPurchaseManager
import com.bravitro.engine.client.screens.LocalScreenServices
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.ChromeLayout
import com.bravitro.engine.client.theme.SharpshooterTheme
import com.bravitro.engine.client.theme.ThemeMode
import com.bravitro.engine.client.theme.ThemeState
import com.bravitro.engine.client.theme.resolveThemeMode
import com.russhwolf.settings.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * Top-level entry point for every rule's composeApp.
 *
 * `Engine.start(flavorSpec, ...)` bootstraps the engine's composition stack:
 * theme tokens, feature flags, typography, extra strings and layout direction
 * flow into the typed `LocalXxx` CompositionLocals, and `slotOverrides`
 * take over slot rendering inside the engine Surface.
 */
object Engine {

    /**
     * Loads the engine's string keys on `Dispatchers.IO`.
     *
     * Safe to call from any coroutine context; internally it routes onto
     * `Dispatchers.IO`.
     */
    suspend fun prewarm() {
        // The string keys are read off the caller's dispatcher, so this may be awaited from the
        // main thread.
        withContext(Dispatchers.IO) {
            StringResolver.loadKeys()
        }
    }

    /**
     * Bootstraps the engine for one rule's [spec] inside [context]'s navigation
     * stack. Wires auth, navigation, theme tokens, and slot overrides into
     * the composition tree, then renders the engine host.
     *
     * @param spec the per-rule [ClientFlavorSpec].
     * @param context Decompose [ComponentContext] owning the rule's root
     *   navigation.
     * @param domainAdapter adapter supplying the rule's domain screens to the
     *   navigation host.
     * @param systemDarkTheme applied when the resolved theme mode is `System`.
     * @param slotOverrides slot overrides passed to the slot registry.
     * @param externalAuthState optional pre-resolved [AuthState] flow. When
     *   non-null, it is used in place of the default [AuthManager]'s state.
     * @param onAuthReady optional callback receiving the default [AuthManager].
     * @param brandMark optional brand mark painter.
     */
    @Suppress("LongParameterList")
    @Composable
    fun start(
        spec: ClientFlavorSpec,
        context: ComponentContext,
        domainAdapter: DomainAdapter,
        systemDarkTheme: Boolean = false,
        slotOverrides: Map<SlotId, @Composable (ComponentContext, EngineState) -> Unit> = emptyMap(),
        externalAuthState: StateFlow<AuthState>? = null,
        onAuthReady: ((AuthManager) -> Unit)? = null,
        brandMark: Painter? = null,
    ) {
        val resolvedSpec by produceState<ClientFlavorSpec?>(null, spec, FlavorStateProducer(spec, slotOverrides))
        // Nothing renders until the spec resolves, so the first frames after launch, or after
        // `spec` changes, are blank. `produceState` restarts loading whenever `spec` changes, but
        // not when only `slotOverrides` changes.
        val activeSpec = resolvedSpec ?: return
        startActive(
            spec = activeSpec,
            context = context,
            domainAdapter = domainAdapter,
            systemDarkTheme = systemDarkTheme,
            slotOverrides = slotOverrides,
            externalAuthState = externalAuthState,
            onAuthReady = onAuthReady,
            brandMark = brandMark,
        )
    }

    @Suppress("LongParameterList")
    @Composable
    private fun startActive(
        spec: ClientFlavorSpec,
        context: ComponentContext,
        domainAdapter: DomainAdapter,
        systemDarkTheme: Boolean,
        slotOverrides: Map<SlotId, @Composable (ComponentContext, EngineState) -> Unit>,
        externalAuthState: StateFlow<AuthState>?,
        onAuthReady: ((AuthManager) -> Unit)?,
        brandMark: Painter?,
    ) {
        // A release binary with `testMode = true` must fail loudly.
        require(!spec.testMode || isDevelopmentBuild()) {
            "testMode=true forbidden in production builds (flavor=${spec.id})"
        }

        // Registers the engine's image loader with Coil so `AsyncImage`
        // calls don't need an explicit loader.
        setSingletonImageLoaderFactory(::buildImageLoader)

        // The keys mirror the inputs of the branch below. A change of flavor, backend
        // availability, owning context or whether `contentBody` is overridden builds a fresh set
        // of backend services, and any other recomposition reuses the existing one.
        val services = remember(
            spec.id,
            spec.hasSupabase,
            context,
            slotOverrides.containsKey(SlotIds.contentBody),
        ) {
            // A caller-supplied `contentBody` override means no backend services are built at all,
            // even when the spec has Supabase. Auth and the account store then come only from
            // `externalAuthState`, if it is set.
            if (!slotOverrides.containsKey(SlotIds.contentBody) && spec.hasSupabase) {
                EngineNavigation.create(spec, context)
            } else {
                null
            }
        }

        // With backend services the content slot renders the engine's navigation host.
        val effectiveSlotOverrides = if (services != null) {
            // The map on the right of `+` wins on duplicate keys. This engine entry therefore
            // replaces any caller entry for `contentBody`, which can only be absent here because
            // of the check above.
            slotOverrides + mapOf(
                SlotIds.contentBody to @Composable { _: ComponentContext, _: EngineState ->
                    EngineNavHost(
                        services.navigation,
                        services.auth,
                        services.session,
                        domainAdapter.screens(),
                        domainAdapter.defaultViewModels(),
                    )
                    // A sign-in the age gate holds is asked its age over the app.
                    val authState by services.auth.authState.collectAsState()
                    AgeRecordSheet(services.ageGate, (authState as? AuthState.SignedIn)?.userId)
                },
            )
        } else {
            slotOverrides
        }

        // This runs once per distinct auth manager. It is skipped when services are null, so
        // `onAuthReady` never fires when an external auth flow or a `contentBody` override is in
        // use.
        LaunchedEffect(services?.auth) {
            services?.auth?.let { manager -> onAuthReady?.invoke(manager) }
        }

        // This is keyed only on `spec.id`, so the registry keeps the overrides seen on first
        // composition. Later changes to `slotOverrides` or `services` under the same id are not
        // picked up.
        val registry = remember(spec.id) {
            SlotRegistry.resolve(spec, effectiveSlotOverrides)
        }

        // Like the registry, the controller is keyed only on `spec.id`. A new `context`,
        // `externalAuthState` or services instance under the same id keeps the controller built
        // from the earlier values.
        val controller = remember(spec.id) {
            EngineController(
                spec = spec,
                domainAdapter = domainAdapter,
                context = context,
                authExternal = externalAuthState ?: services?.auth?.authState,
                accountState = services?.session
                    ?: AccountStateStore(spec, externalAuthState),
                degradeWithoutSupabase = services == null,
            )
        }

        val engineState by controller.state.collectAsState()
        val copyBundle by controller.copyBundle.collectAsState()
        val readyTypography by controller.typography.collectAsState()
        // The theme mode and the app language picked in the settings are kept on this device: the start applies them.
        remember(spec.id) {
            val device = SettingsStore(StorageKeys.ENGINE_SCOPE, Settings())
            ThemeState.setModeState(ThemeMode.fromName(device.getStringOrNull(StorageKeys.THEME_MODE)))
            LanguageSettings.loadLanguage(device)
        }
        val themeMode by ThemeState.modeFlow.collectAsState()

        // Until the controller reports Ready, for example while loading or on error, theme tokens
        // and flags fall back to the spec's bundled defaults, so the first frames always have
        // values to draw with.
        val tokens: Map<String, String> = when (val current = engineState) {
            is EngineState.Ready -> current.themeTokens
            else -> spec.defaultThemeTokens
        }
        val flags: Map<String, Boolean> = when (val current = engineState) {
            is EngineState.Ready -> current.featureFlags
            else -> spec.defaultFeatureFlags
        }
        // Until the engine is ready the spec's bundled typography is used.
        val typographySpec: TypographySpec =
            if (engineState is EngineState.Ready) readyTypography else spec.defaultTypography

        // Theme tokens take part in resolving the mode, so a spec can pin Dark or Light regardless
        // of the user's setting. The platform's dark flag is consulted only when the result is
        // System.
        val containerMode = resolveThemeMode(tokens, themeMode)
        val darkTheme = when (containerMode) {
            ThemeMode.Dark -> true
            ThemeMode.Light -> false
            ThemeMode.System -> systemDarkTheme
        }

        // The resolved language is recomputed when the selected language or
        // the platform locale changes.
        val selectedLanguage by LanguageSettings.languageFlow.collectAsState()
        // Reading the platform locale key here lets a locale change invalidate the remembered
        // language below, even though `LanguageSettings.language` takes no arguments.
        val systemLocaleKey = systemLocaleKey()
        val resolvedLanguage = remember(selectedLanguage, systemLocaleKey) {
            LanguageSettings.language
        }
        val extraStrings = remember(copyBundle, resolvedLanguage) {
            localizeMessages(copyBundle, resolvedLanguage)
        }
        // The language is part of the key so the plural rules are rebuilt when it changes.
        val pluralResolver = remember(copyBundle, resolvedLanguage) {
            resolver(copyBundle, resolvedLanguage)
        }
        val layoutDirection =
            if (resolvedLanguage == Language.ARABIC) LayoutDirection.Rtl else LayoutDirection.Ltr

        // The notice controller is kept in the InstanceKeeper so it survives
        // configuration changes.
        val noticeController = remember(context) {
            // The key is fixed, so every `start` call sharing one `ComponentContext` shares the
            // same controller instance.
            context.instanceKeeper.getOrCreateSimple("NoticeCenter") { NoticeController() }
        }
        // Unlike the notice controller, the measured height is not retained across configuration
        // changes and starts fresh each time.
        val noticeHeight = remember { NoticeHeight() }
        val authStateFlow = externalAuthState ?: services?.auth?.authState
        // Collection restarts when the auth flow changes, for example when backend services are
        // rebuilt. An external flow always takes precedence over the auth manager's own flow,
        // matching the choice made for the controller.
        LaunchedEffect(authStateFlow, noticeController) {
            authStateFlow?.collect { authState ->
                noticeController.onAuthStateChanged(authState)
            }
        }
        // Effort level is only exposed when it belongs to the current account.
        val effortLevel: EffortLevel? = services?.session?.let { store ->
            store.effortLevel.collectAsState().value
                ?.takeIf { it.first == store.currentAccountId() }
                ?.second
        }

        CompositionLocalProvider(
            LocalStringOverrides provides tokens,
            LocalFeatureFlags provides flags,
            LocalEffortLevel provides effortLevel,
            LocalPurchaseManager provides services?.purchases,
            LocalStringFallbacks provides extraStrings,
            LocalTypographySpec provides typographySpec,
            LocalStringResolver provides pluralResolver,
            LocalLayoutDirection provides layoutDirection,
            LocalLegalLinks provides spec.legal,
            LocalAppUpdateLinks provides spec.updateLinks,
            LocalSecondaryText provides spec.supabase.googleWebClientId,
            LocalScreenServices provides services?.screenServices,
            LocalFoundingSource provides remember(services?.session) {
                services?.session?.let { store -> FoundingSource.fromSpec(spec, store) }
            },
            LocalCompanionApps provides spec.companionApps,
            LocalPlaceholderPainter provides brandMark,
            LocalPrimaryText provides spec.displayName,
            com.bravitro.engine.client.notice.noticeController provides noticeController,
            com.bravitro.engine.client.notice.noticeHeight provides noticeHeight,
        ) {
            // The second argument tells the bar styling whether the user follows the system
            // setting, separately from the resolved `darkTheme`.
            SystemBarAppearance(darkTheme, themeMode == ThemeMode.System)
            FirstScreenDrawn()
            // A keyring call that waits on the system's answer is told over the app, with a cancel near its timeout.
            com.bravitro.engine.client.screens.SecureStorageWaitingNotice(noticeController)
            SharpshooterTheme(tokens, typographySpec, darkTheme) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background,
                ) {
                    ChromeLayout(
                        { NoticeHost(noticeController, noticeHeight) },
                    ) {
                        // `retry` is handed down so failure screens can restart loading on the
                        // same controller.
                        EngineRoot(engineState, registry, context, controller::retry)
                    }
                }
            }
        }
    }

    /**
     * Build the engine's [ImageLoader] on the platform's default dispatcher
     * and apply the engine's [configureImageLoader] pass.
     */
    private fun buildImageLoader(context: PlatformContext): ImageLoader {
        // Decoding is moved off the main thread onto the platform's default dispatcher.
        val builder = ImageLoader.Builder(context)
            .decoderCoroutineContext(defaultDispatcher)
        return builder
            .build()
            .also { configureImageLoader(it) }
    }

}
