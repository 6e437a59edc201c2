package com.bravitro.engine.client.nav

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.extensions.compose.stack.Children
import com.arkivanov.decompose.extensions.compose.subscribeAsState
import com.arkivanov.essenty.instancekeeper.getOrCreate
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.client.ScreenId
import com.bravitro.engine.api.command.ChatCommand
import com.bravitro.engine.api.command.CommandsListResponse
import com.bravitro.engine.api.image.ImageFileChecker
import com.bravitro.engine.client.EngineState
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.notice.noticeController
import com.bravitro.engine.client.notice2.NoticeControllerLocal
import com.bravitro.engine.client.screens.daily.DailyPictureScreen
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.callRpc
import com.bravitro.engine.client.platform.PreferencesOpener
import com.bravitro.engine.client.privacy.AiConsentSheet
import com.bravitro.engine.client.privacy.PicturesChoiceSheet
import com.bravitro.engine.client.screens.AllFilesScreen
import com.bravitro.engine.client.screens.ChatViewModel
import com.bravitro.engine.client.screens.DefaultAllFilesComponent
import com.bravitro.engine.client.screens.ProjectsListComponent
import com.bravitro.engine.client.screens.ProjectsListScreen
import com.bravitro.engine.client.screens.DetailsComponent
import com.bravitro.engine.client.screens.HooksListScreen
import com.bravitro.engine.client.screens.OfflineScreen
import com.bravitro.engine.client.screens.ProjectDetailComponent
import com.bravitro.engine.client.screens.ProjectDetailScreen
import com.bravitro.engine.client.screens.ProjectSession
import com.bravitro.engine.client.screens.SessionDetailScreen
import com.bravitro.engine.client.screens.ComposeEntryEffect
import com.bravitro.engine.client.screens.SignInScreen
import com.bravitro.engine.client.screens.SkillsComponent
import com.bravitro.engine.client.screens.SkillsScreen
import com.bravitro.engine.client.screens.UpgradeRequiredPaywallScreen
import com.bravitro.engine.client.screens.PaywallHost
import com.bravitro.engine.client.screens.SecureStorageNotice
import com.bravitro.engine.client.screens.chat.ChatsHome
import com.bravitro.engine.client.screens.onboarding.OnboardingComponent
import com.bravitro.engine.client.screens.onboarding.OnboardingScreen
import com.bravitro.engine.client.screens.settings.AccountComponent
import com.bravitro.engine.client.screens.privacy.PrivacyScreen
import com.bravitro.engine.client.screens.settings.MemoryNotice
import com.bravitro.engine.client.screens.settings.SettingsScreen
import com.bravitro.engine.client.screens.settings.probeMemoryList
import com.bravitro.engine.client.screens.settings.UserKeyComponent
import com.bravitro.engine.client.screens.settings.UserKeyScreen
import com.bravitro.engine.client.screens.settings.Screen as SettingsPage
import com.bravitro.engine.client.voice.rememberComposerDictation
import com.bravitro.engine.client.voice.rememberLiveConversation
import com.bravitro.engine.client.screens.ArtifactDetailComponent
import com.bravitro.engine.client.screens.ArtifactDetailScreen
import com.bravitro.engine.client.screens.FilePreview
import com.bravitro.engine.client.screens.LocalFilePreviewScreen
import com.bravitro.engine.client.screens.readSessionFile
import com.bravitro.engine.client.storage.ProjectStorage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.flow
import com.bravitro.engine.client.screens.chat.ChatsComponent

/**
 * Shows the active route of [navigation]'s stack: onboarding, sign-in, the paywall, offline, home, settings, the
 * projects, all files, a project, a chat session, the hooks list, the skills (the account's or a project's), a file preview, an artifact, the device key, the privacy pages, the daily picture. A route whose screen is not
 * part of the build yet shows the loading indicator. The AI-consent prompt stands over every route.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun EngineNavHost(
    navigation: EngineRootComponent,
    auth: AuthManager,
    session: AccountStateStore,
    screens: List<ScreenId>,
    viewModels: Map<ScreenId, Any>,
) {
    val scope = rememberCoroutineScope()
    Children(navigation.getStack()) { child ->
        Box(Modifier.fillMaxSize().testTag("engine.route.${child.configuration::class.simpleName}"), contentAlignment = Alignment.Center) {
            when (val screen = child.instance) {
                // The auth state moves the stack on once the user is signed in.
                EngineRootComponent.ChildScreen.SignIn -> Column {
                    // Where the secure storage keeps no sign-in, the notice tells so above the sign-in (which still works).
                    SecureStorageNotice(Modifier.fillMaxWidth().padding(16.dp))
                    SignInScreen(auth, onSignedIn = {})
                }
                EngineRootComponent.ChildScreen.Offline -> {
                    // A retry asks the daemon again (one probe at a time): an answer leaves for Home or sign-in, none counts.
                    val connection = remember { mutableStateOf(EngineState.ConnectionState()) }
                    val probing = remember { mutableStateOf(false) }
                    OfflineScreen(EngineState.Offline(retryAttempt = connection.value.failedChecks)) {
                        if (!probing.value) {
                            probing.value = true
                            val signedIn = auth.authState.value as? AuthState.SignedIn
                            scope.launch { HealthCheckJob(navigation, signedIn, session, connection, probing).runSuspend(this) }
                        }
                    }
                }
                // Finished or skipped, onboarding is not shown again; a replay returns where it was opened from.
                is EngineRootComponent.ChildScreen.OnboardingScreen -> OnboardingScreen(
                    remember(screen) { OnboardingComponent(screen.ctx, navigation.settingsStore, onFinish = { navigation.completeOnboarding(screen.replay) }) },
                )
                is EngineRootComponent.ChildScreen.PrivacyScreen -> PrivacyScreen(section = screen.section, onBack = navigation::pop)
                is EngineRootComponent.ChildScreen.UserKeyScreen -> {
                    val strings = LocalStringResolver.current
                    UserKeyScreen(remember(screen) { UserKeyComponent(screen.ctx, session, onBack = navigation::pop, onRegistered = {}, settingsName = "engine", strings = strings) })
                }
                is EngineRootComponent.ChildScreen.UpgradeRequiredScreen -> {
                    val resolver = LocalStringResolver.current
                    UpgradeRequiredPaywallScreen(
                        component = remember(screen) { screen.createComponent(resolver) },
                        reason = screen.reason,
                        onDismiss = navigation.dismissPaywall(),
                        onContinue = navigation::leaveUpgradeRequired,
                        onSignOut = { scope.launch { auth.signOut() } },
                        onOpenSettings = null,
                    )
                }
                is EngineRootComponent.ChildScreen.HomeScreen -> {
                    // The one-time notice that the product remembers what is said, where the daemon keeps memories.
                    MemoryNotice(settings = session.settings, flavorMemoryAvailable = { probeMemoryList(session) })
                    ChatsHome(
                        ctx = screen.ctx,
                        store = session,
                        onOpenChat = { id, readOnly -> navigation.validateAndPush(Routes.SessionDetail(id, readOnly = readOnly)) },
                        onOpenSettings = { navigation.validateAndPush(Routes.Settings) },
                        // The rail's settings open in the side pane.
                        settingsPane = { AccountSettings(screen.ctx, navigation, auth, session, onBack = {}) },
                        allFilesPane = {
                            val strings = LocalStringResolver.current
                            AllFilesScreen(screen.ctx.instanceKeeper.getOrCreate("home.allFiles") { allFiles(screen.ctx, navigation, session, {}, strings) })
                        },
                        onOpenAllFiles = { navigation.validateAndPush(Routes.AllFiles) },
                        projectsContent = {
                            val strings = LocalStringResolver.current
                            ProjectsListScreen(
                                screen.ctx.instanceKeeper.getOrCreate("home.projects") {
                                    ProjectsListComponent(screen.ctx, session, onOpenProject = { navigation.validateAndPush(Routes.ProjectDetail(it)) }, onDismiss = {}, strings = strings)
                                },
                                navigationIcon = {},
                            )
                        },
                    )
                }
                is EngineRootComponent.ChildScreen.ProjectsListScreen -> {
                    val strings = LocalStringResolver.current
                    ProjectsListScreen(
                        remember(screen) {
                            ProjectsListComponent(screen.ctx, session, onOpenProject = { navigation.validateAndPush(Routes.ProjectDetail(it)) },
                                onDismiss = navigation::pop, onBack = navigation::pop, strings = strings)
                        },
                    )
                }
                is EngineRootComponent.ChildScreen.AllFilesScreen -> {
                    val strings = LocalStringResolver.current
                    AllFilesScreen(remember(screen) { allFiles(screen.ctx, navigation, session, navigation::pop, strings) })
                }
                is EngineRootComponent.ChildScreen.SettingsScreen -> AccountSettings(screen.ctx, navigation, auth, session, onBack = navigation::pop)
                is EngineRootComponent.ChildScreen.ProjectDetailScreen -> {
                    val strings = LocalStringResolver.current
                    ProjectDetailScreen(
                        remember(screen) {
                            ProjectDetailComponent(session, screen.projectId, session.createDocumentStorage(), strings, navigation::pop, screen.ctx.screenScope()) { id ->
                                navigation.validateAndPush(Routes.SessionDetail(id, projectId = screen.projectId))
                            }
                        },
                    )
                }
                is EngineRootComponent.ChildScreen.SessionDetailScreen -> {
                    // A first message runs the daemon's default command.
                    val command by produceState<String?>(null, session) {
                        value = try {
                            callRpc<CommandsListResponse>(session, "command.list").commands.firstOrNull { it.isDefault }?.name
                        } catch (e: Exception) {
                            if (e is CancellationException) throw e
                            null
                        } ?: ChatCommand.GO.wire
                    }
                    val current = command
                    if (current == null) {
                        CircularProgressIndicator()
                    } else {
                        val notices = noticeController.current
                        // The home's chat list beneath holds the chats' drafts: one handed to this chat fills its
                        // composer, and leaving the chat keeps what is left unsent.
                        val chats = remember(screen) { navigation.homeChats() }
                        val viewModel = remember(screen) {
                            val scope = screen.ctx.screenScope()
                            ChatViewModel(session, screen.sessionId, scope)
                                // A chat opened from a project works in the project's folder, any other in its own.
                                .also { ProjectSession(it, session.createDocumentStorage(), screen.projectId ?: screen.sessionId, screen.projectName, notices = notices) }
                                .also { vm -> chats?.let { scope.launch(block = LoadSessionCoroutine(it, ChatPanel(screen.sessionId), vm)) } }
                                .also { vm -> scope.launch { SaveDraftLambda(screen, vm).runSuspend(this) } }
                                .also { it.navigate = navigation::validateAndPush }
                                // A redirect's new chat starts in the home's list, which opens it once the stack is back home.
                                .also { vm -> chats?.let { home -> vm.startChat = { draft -> SubmitDraftRef(home)(draft); navigation.popToHome() } } }
                        }
                        DisposableEffect(viewModel) {
                            onDispose { chats?.keepDraft(screen.sessionId, viewModel.composerText().value) }
                        }
                        // Once the chat's history is in, each time its run turns pending or settles the chats are listed again.
                        LaunchedEffect(viewModel, chats) {
                            val home = chats ?: return@LaunchedEffect
                            flow { MappedDraftFlow(viewModel.uiState()).collect(DraftStateCollector(this)) }
                                .distinctUntilChanged()
                                .drop(1)
                                .collect(RefreshOnEmitCollector(home))
                        }
                        // A compose request the home handed on (a share, a compose link) fills the opened chat's draft.
                        chats?.let { ComposeEntryEffect(it.navState, viewModel) }
                        SessionDetailScreen(
                            // The chat's project session: this device builds the session's verify requests in the chat's folder.
                            viewModel = viewModel,
                            command = current,
                            onBack = navigation::pop,
                            dictation = rememberComposerDictation(session),
                            conversation = rememberLiveConversation(session),
                        )
                    }
                }
                is EngineRootComponent.ChildScreen.HooksListScreen -> {
                    val strings = LocalStringResolver.current
                    HooksListScreen(
                        remember(screen) { DetailsComponent(screen.ctx, session, navigation::pop, navigation::pop, strings) },
                    )
                }
                is EngineRootComponent.ChildScreen.SkillsScreen -> SkillsScreen(
                    remember(screen) { SkillsComponent(session, projectId = null, projectName = null, screen.ctx.screenScope(), onBackAction = navigation::pop) },
                )
                is EngineRootComponent.ChildScreen.ProjectSkillsScreen -> SkillsScreen(
                    remember(screen) { SkillsComponent(session, screen.projectId, screen.projectName, screen.ctx.screenScope(), onBackAction = navigation::pop) },
                )
                is EngineRootComponent.ChildScreen.LocalFilePreviewScreen ->
                    LocalFilePreviewScreen(screen.absolutePath, screen.name, remember(screen) { session.createDocumentStorage() }, onBack = navigation::pop)
                is EngineRootComponent.ChildScreen.ArtifactDetailScreen -> {
                    val strings = LocalStringResolver.current
                    val pictureChat = screen.sessionId?.takeIf { ImageFileChecker.isSupportedImage(screen.artifactId) }
                    // A chat's picture opens in the file preview, read from the chat's files; any other artifact on its page.
                    if (pictureChat != null) {
                        FilePreview(screen.artifactId.substringAfterLast('/'), pictureChat, null, { readSessionFile(session, pictureChat, screen.artifactId) }, { pictureChat to screen.artifactId }, navigation::pop)
                    } else ArtifactDetailScreen(
                        remember(screen) {
                            // The device copy: deliverables/<session>/<file> in the project's folder, else the chat's.
                            val storage = ProjectStorage(screen.ctx.screenScope(), session.createDocumentStorage())
                            val sessionId = screen.sessionId
                            val key = screen.projectId ?: sessionId
                            ArtifactDetailComponent(
                                screen.ctx, screen.artifactId, sessionId, session,
                                readLocalFile = if (sessionId != null && key != null) ChatDeliverableLoader(sessionId, screen.artifactId, storage, key) else null,
                                saveToDeviceAction = if (sessionId != null && key != null) DeliverableUploadJob(storage, key, sessionId) else null,
                                onBackAction = navigation::pop, onRetryAction = {}, strings = strings,
                            )
                        },
                    )
                }
                is EngineRootComponent.ChildScreen.DailyPictureScreen -> {
                    val strings = LocalStringResolver.current
                    val notices = NoticeControllerLocal.current
                    // "See plans" goes back to the paywall beneath it.
                    DailyPictureScreen(remember(screen) { screen.component(session, strings, notices) }, onSeePlans = PlansFromPictureRef(navigation))
                }
                else -> CircularProgressIndicator()
            }
        }
    }
    // An entry delivered to the app (a link, a share) is taken by the home: the stack goes back to it first.
    LaunchedEffect(navigation) { AppEntries.entries.collect { if (it.isNotEmpty()) navigation.popToHome() } }
    // The desktop Preferences menu opens the settings.
    DisposableEffect(navigation) {
        PreferencesOpener.onOpen = { navigation.validateAndPush(Routes.Settings) }
        onDispose { PreferencesOpener.onOpen = {} }
    }
    // Every AI-gated call waits for this answer; the privacy pages open over it.
    val active by navigation.getStack().subscribeAsState()
    AiConsentSheet(session.authManager, onPrivacy = { navigation.openPrivacy() }, privacyVisible = active.active.configuration is Routes.Privacy)
    PicturesChoiceSheet(session.pictureChoice, onPrivacy = { navigation.openPrivacy() }, privacyVisible = active.active.configuration is Routes.Privacy)
}

/**
 * The account's settings (route Settings, and the wide home's side pane): the settings root over the account's
 * AccountComponent; its "plan and credits" entry opens the account's paywall in place.
 */
@Composable
private fun AccountSettings(ctx: ComponentContext, navigation: EngineRootComponent, auth: AuthManager, session: AccountStateStore, onBack: () -> Unit) {
    val strings = LocalStringResolver.current
    val accountId = session.currentAccountId()
    if (accountId == null) {
        CircularProgressIndicator()
    } else {
        // The "plan and credits" entry opens the account's paywall in place: its plans, or a subscriber's usage.
        val planOpen = remember(ctx) { mutableStateOf(false) }
        val component = remember(ctx) {
            lateinit var settings: AccountComponent
            // Sign-out and deletion go through auth: the auth state moves the stack to SignIn.
            settings = AccountComponent(
                ctx, auth, session, navigation.purchaseManager, accountId,
                onBack = onBack, onSignOut = {}, onDeleteAccount = {}, onOpenAfkMode = {},
                onOpenPlayground = {}, initialScreen = SettingsPage.MAIN, storeName = "engine",
                strings = strings,
                // A subscriber's usage and top-up are read first; the paywall's own load then waits behind it.
                onOpenSubscription = {
                    if (navigation.entitlement.value.hasAccess) settings.paywallViewModel().refresh()
                    planOpen.value = true
                },
                // A memory's "Open chat".
                onOpenChat = { id -> navigation.validateAndPush(Routes.SessionDetail(id, readOnly = false)) },
            )
            settings
        }
        if (planOpen.value) {
            val close = { planOpen.value = false }
            PaywallHost(component.paywallViewModel(), reason = null, onDismiss = close, onContinue = close)
        } else {
            SettingsScreen(
                component,
                userKey = remember(ctx) { UserKeyComponent(ctx, session, {}, {}, "engine", strings) },
                onOpenUserKey = { navigation.validateAndPush(Routes.UserKey) },
                onOpenHooks = { navigation.validateAndPush(Routes.HooksList) },
                onOpenSkills = { navigation.validateAndPush(Routes.Skills) },
            )
        }
    }
}

/** The All Files pane: a project folder opens the project, a file its preview, a chat its session. */
private fun allFiles(ctx: ComponentContext, navigation: EngineRootComponent, session: AccountStateStore, onBack: () -> Unit, strings: StringResolver) =
    DefaultAllFilesComponent(ctx, session, onBack,
        onFolderSelected = { navigation.validateAndPush(Routes.ProjectDetail(it)) },
        onFileOpen = { path, _ -> navigation.validateAndPush(Routes.LocalFilePreview(path)) },
        onChatOpen = { id, readOnly, _, _ -> navigation.validateAndPush(Routes.SessionDetail(id, readOnly = readOnly)) },
        strings = strings)

/** Main-thread scope of a route's screen: cancelled when the route leaves the stack. */
private fun ComponentContext.screenScope(): CoroutineScope = coroutineScope(Dispatchers.Main + SupervisorJob())

/** The home's chat list, kept by the home route in the stack (the first opening of the home makes it). */
internal fun EngineRootComponent.homeChats(): ChatsComponent? =
    stack.value.items.firstNotNullOfOrNull { child ->
        (child.instance as? EngineRootComponent.ChildScreen.HomeScreen)?.ctx?.instanceKeeper?.get("home.chats") as? ChatsComponent
    }
