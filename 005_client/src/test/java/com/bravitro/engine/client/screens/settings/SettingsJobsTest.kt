/*
 * Runs AccountComponent, UserKeyComponent and SettingsScreen against a local server from StandIns,
 * and checks that changes made in the settings land in the server's account records and come back
 * on a later load. A flavor spec points the daemon and auth URLs at that server. The settings()
 * helper builds a new AccountStateStore, AuthManager and purchase flow for every component. Tests
 * wait on the component's state with content() or poll the server's records every 50 ms. They
 * drive the UI through semantics tags in an ImageComposeScene, on the Swing dispatcher where
 * clicks are made. Every store, the scope and the server are released after each test.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.TextUnit
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.memory.UserMemoryKind
import com.bravitro.engine.client.afk.AfkModeMonitor
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.billing.purchase.PurchaseCoordinator
import com.bravitro.engine.client.billing.purchase.PurchaseFlowFactory
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.screens.StandInSession
import com.bravitro.engine.client.screens.act
import com.bravitro.engine.client.screens.onUiThread
import com.bravitro.engine.client.storage.DesktopPaths
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.resolver
import com.russhwolf.settings.Settings
import com.bravitro.engine.client.theme.ThemeMode
import com.bravitro.engine.client.theme.ReadingAppearance
import com.bravitro.engine.client.theme.ThemePalette
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.LocalReducedMotion
import com.bravitro.engine.client.theme.ReducedMotionFlag
import com.bravitro.engine.client.theme.SharpshooterTheme
import com.bravitro.engine.client.theme.toHexString
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import com.bravitro.engine.stubs.StandIns
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.util.UUID
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withTimeout

/** The settings jobs through the settings root component (AccountComponent), against the stand-ins. */
class SettingsJobsTest {
    /**
     * Declared before the fields, and Kotlin runs initializers in declaration order, so user.home
     * is changed before the server or any store is built.
     */
    init {
        // The device key is kept under a throw-away home, not the user's.
        System.setProperty("user.home", Files.createTempDirectory("settings-jobs-home").toString())
        // Any exception from installIdentity is swallowed, so the test instance is built whether
        // or not the call succeeds.
        runCatching { DesktopPaths.installIdentity("settingsjobs", "Settings Jobs") }
    }

    /**
     * Port 0 lets the OS pick a free port. The socket is closed at once so the server below can
     * bind to it.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val base = "http://127.0.0.1:$port"
    private val stand = StandIns(base)
    private val server = stand.start("127.0.0.1", port)
    /**
     * The setting lookup answers only the daemon and auth URL keys, with base, and returns null
     * for every other key.
     */
    private val spec = DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" || p == "engine.auth.url" } })
    /**
     * Background work for the AuthManager instances. SupervisorJob keeps one failing child from
     * cancelling the others, and close() cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * A random store name keeps the settings written by each test instance apart from every other
     * run.
     */
    private val storeName = "settings-" + UUID.randomUUID()
    /**
     * Every AccountStateStore a test creates is added here so close() can dispose it.
     */
    private val stores = mutableListOf<AccountStateStore>()

    @AfterTest
    fun close() {
        // Stores are disposed before the scope is cancelled and the server is stopped.
        stores.forEach { it.dispose() }
        scope.cancel()
        server.stop()
    }

    /**
     * Builds a settings root for a signed-in session. The daemon spec can be swapped, and the
     * sign-out and delete callbacks can be observed.
     */
    private fun settings(
        session: AuthState.SignedIn,
        daemon: ClientFlavorSpec = spec,
        onSignOut: () -> Unit = {},
        onDeleteAccount: () -> Unit = {},
    ): AccountComponent {
        // The session sits in a MutableStateFlow that is never changed, so the store sees this
        // user as signed in throughout.
        val store = AccountStateStore(daemon, MutableStateFlow<AuthState>(session)).also { stores += it }
        val auth = AuthManager(base, "anon-key", scope, storeName)
        // The purchase coordinator's callback ignores both of its arguments.
        val purchases = PurchaseFlowFactory.create(spec, PurchaseCoordinator(store, auth.authState) { _, _ -> }, store.settings)
        // Opens on Screen.MAIN with English strings and no text overrides.
        return AccountComponent(
            DefaultComponentContext(LifecycleRegistry()), auth, store, purchases, session.userId,
            onBack = {}, onSignOut = onSignOut, onDeleteAccount = onDeleteAccount, onOpenAfkMode = {}, onOpenPlayground = {},
            initialScreen = Screen.MAIN, storeName = storeName, strings = resolver(emptyMap(), Language.ENGLISH),
        )
    }

    /**
     * Waits up to 10 s for the first Content state that passes done. Error and other states are
     * skipped, and a timeout throws.
     */
    private suspend fun AccountComponent.content(done: (AccountState.Content) -> Boolean): AccountState.Content =
        withTimeout(10_000) { state.first { it is AccountState.Content && done(it) } as AccountState.Content }

    @Test
    fun awayModeIsKeptOnTheDaemonAndARefusedChangeShowsAnErrorOverTheSettings() = runBlocking {
        val session = StandInSession.signUp(stand, "away@example.org")
        // Switching away mode on must set afkMode to "away" in the server's record. The loop below
        // polls for it every 50 ms.
        settings(session).onAfkToggle(true)
        withTimeout(10_000) { while (stand.accounts.of(session.userId).afkMode != "away") delay(50) }
        // A restart reads it back from the daemon.
        val store = AccountStateStore(spec, MutableStateFlow<AuthState>(session)).also { stores += it }
        // AfkModeMonitor is read only after the new store reports ready, so the status comes from
        // the server's record.
        store.awaitReady()
        assertTrue(AfkModeMonitor.afkModeStatus.value!!.isActive)
        // Where a wallet is configured, the settings' away switch follows that status.
        System.setProperty("engine.wallet.path", Files.createTempFile("wallet", ".json").toString())
        try {
            assertTrue(withTimeout(10_000) { settings(session).afkMode.first { it } })
        } finally {
            System.clearProperty("engine.wallet.path")
        }

        // A daemon that cannot be reached: the change fails and the settings stay under the error.
        val down = ServerSocket(0).use { it.localPort }
        // Only the daemon URL points at the closed port; the auth URL key gets null here.
        val refused = settings(session, DesktopFlavor.load(setting = { p, _ -> "http://127.0.0.1:$down".takeIf { p == "engine.daemon.url" } }))
        refused.onAfkToggle(false)
        val error = withTimeout(10_000) { refused.state.first { it is AccountState.Error } as AccountState.Error }
        // The error state still carries the settings content underneath, for the same account.
        assertEquals(session.userId, error.content.account)
        // The server record keeps "away" because the failed change never reached it.
        assertEquals("away", stand.accounts.of(session.userId).afkMode)
    }

    @Test
    fun thePlanAPaidAccountHoldsShowsInTheSettings() = runBlocking {
        val session = StandInSession.signUp(stand, "plan@example.org")
        // Marks the account paid on the server before the component loads, so its first usage
        // already carries the plan.
        stand.accounts.setPaid(session.userId)
        val component = settings(session)
        assertEquals("Monthly", component.content { it.usage != null }.usage!!.planName)
        // The scene is built on the UI thread with the Swing dispatcher, so its recompositions run
        // where the clicks and renders in these tests are made.
        val scene = onUiThread { ImageComposeScene(800, 2400, coroutineContext = Dispatchers.Swing) { SettingsScreen(component) } }
        try {
            // act is used here only to reach the node tagged engine.settings.usage, with an action
            // that just returns true.
            act(scene, "engine.settings.usage") { true }
        } finally {
            // Closed on the UI thread as well, even when the check above throws.
            onUiThread { scene.close() }
        }
    }

    @Test
    fun aDeletedAccountsLocalFoldersAreRemoved() = runBlocking {
        val session = StandInSession.signUp(stand, "delete@example.org")
        // The account's local project folder, found from projectsRoot and the account path for
        // this user id. A file is written in a nested folder so that a non-empty tree must be
        // removed.
        val folder = File(DesktopPaths.projectsRoot, ProjectFolderBinding.accountPath(session.userId))
        File(folder, "project/notes.md").apply { parentFile.mkdirs() }.writeText("notes")
        val deleted = CompletableDeferred<Unit>()
        val component = settings(session, onDeleteAccount = { deleted.complete(Unit) })
        // Waits for loaded content before deleting, so the component acts on a loaded account.
        component.content { true }
        component.onDeleteAccount()
        withTimeout(10_000) { deleted.await() }
        // By the time the delete callback has fired, the whole folder is gone.
        assertFalse(folder.exists())
    }

    @Test
    fun memoriesListAndOneIsDeleted() = runBlocking {
        val session = StandInSession.signUp(stand, "memory@example.org")
        val store = AccountStateStore(spec, MutableStateFlow<AuthState>(session)).also { stores += it }
        // Reading a memory is AI work: the account has allowed it.
        store.authManager.accept()
        // The SELF memory is kept in a variable because its id is deleted later.
        val kept = store.addMemory("I live in Oslo", UserMemoryKind.SELF).getOrThrow()
        store.addMemory("I prefer short answers", UserMemoryKind.PREFERENCE).getOrThrow()
        val component = settings(session)
        // Waits until both memories have loaded.
        component.content { it.memories?.size == 2 }
        // The settings root composes over the loaded content (headless).
        val scene = ImageComposeScene(800, 2400) { SettingsScreen(component) }
        try { scene.render() } finally { scene.close() }
        component.deleteMemory(kept.id)
        // The component's list drops the deleted memory, and the server record below holds one
        // memory as well.
        assertEquals(listOf("I prefer short answers"), component.content { it.memories?.size == 1 }.memories!!.map { it.text })
        assertEquals(1, stand.accounts.of(session.userId).memories.size)
    }

    @Test
    fun memoriesPastedIntoTheImportSheetAreReadChosenAndSaved() {
        // The test itself is not suspending. Only the server and component calls run in
        // runBlocking, and the scene work goes through onUiThread.
        val session = runBlocking { StandInSession.signUp(stand, "import@example.org") }
        // Reading pasted text is AI work: the account has allowed it.
        runBlocking { AccountStateStore(spec, MutableStateFlow<AuthState>(session)).also { stores += it }.authManager.accept() }
        val component = settings(session)
        // Waits for the memories to load before the scene is built.
        runBlocking { component.content { it.memories != null } }
        val scene = onUiThread { ImageComposeScene(800, 2400, coroutineContext = Dispatchers.Swing) { SettingsScreen(component) } }
        try {
            click(scene, "engine.settings.import.open")
            // Types two lines into the import text field through its SetText action.
            act(scene, "engine.settings.import.text") { it.config.getOrNull(SemanticsActions.SetText)?.action?.invoke(AnnotatedString("I bake sourdough\nI prefer tea")) }
            click(scene, "engine.settings.import.read")
            // The two read items are tagged keep.m0 and keep.m1, and both are kept before saving.
            click(scene, "engine.settings.import.keep.m0")
            click(scene, "engine.settings.import.keep.m1")
            click(scene, "engine.settings.import.save")
            click(scene, "engine.settings.import.done")
        } finally {
            onUiThread { scene.close() }
        }
        val saved = runBlocking { component.content { it.memories?.size == 2 } }
        // Compared as sets, since the order of the saved memories is not checked.
        assertEquals(setOf("I bake sourdough", "I prefer tea"), saved.memories!!.map { it.text }.toSet())
    }

    @Test
    fun anAccentACustomColourAndAReadingSizePickedInTheSettingsApplyToTheTheme() {
        val component = settings(runBlocking { StandInSession.signUp(stand, "accent@example.org") })
        runBlocking { component.content { true } }
        // The global appearance in place before the test, restored in finally.
        val before = AppSettings.state.value
        // Starts from default reading settings, so the accent, scale and reduced motion have known
        // starting values.
        AppSettings.applySettings(ReadingAppearance())
        val pick = ThemePalette.Red
        var primary = Color.Unspecified
        var fontScale = 0f
        var bodySize = TextUnit.Unspecified
        var reduced = false
        // The theme lambda copies the theme's primary colour, reduced motion, font scale and body
        // size into locals on every composition. Reading them after a render shows what the theme
        // applied.
        val scene = onUiThread {
            ImageComposeScene(800, 2400, coroutineContext = Dispatchers.Swing) {
                SharpshooterTheme(emptyMap()) {
                    primary = MaterialTheme.colorScheme.primary
                    reduced = LocalReducedMotion.current
                    fontScale = LocalDensity.current.fontScale
                    bodySize = MaterialTheme.typography.bodyLarge.fontSize
                    SettingsScreen(component)
                }
            }
        }
        try {
            onUiThread { scene.render() }
            // The primary colour before the accent is picked, compared after the click.
            val shown = primary
            click(scene, "engine.settings.accent.red")
            onUiThread { scene.render() }
            assertEquals(pick, AppSettings.state.value.accent)
            assertTrue(primary != shown, "the theme's primary colour follows the picked accent")
            // A custom colour: typed into the dialog the custom row opens, saved, and the theme follows it too.
            val named = primary
            click(scene, "engine.settings.accent.custom")
            act(scene, "engine.settings.accent.custom.hex") { it.config.getOrNull(SemanticsActions.SetText)?.action?.invoke(AnnotatedString("#0000FF")) }
            click(scene, "engine.settings.accent.custom.save")
            onUiThread { scene.render() }
            assertEquals(ThemePalette.Custom, AppSettings.state.value.accent)
            // Hex formatting of the stored custom accent gives back the value typed into the
            // dialog.
            assertEquals("#0000FF", toHexString(AppSettings.state.value.customAccent!!.value))
            assertTrue(primary != named, "the theme's primary colour follows the custom colour")
            // The reading size: a step of the text-size slider scales the theme's text.
            val steps = AppSettings.textScaleOptions
            val shownSize = bodySize
            // Index 0 when the scale in place before the test was already the last option,
            // otherwise the last index.
            val step = if (before.scale == steps.last()) 0 else steps.lastIndex
            // Depth-first search that returns this node or the first descendant carrying a
            // SetProgress action, which is the slider inside the tagged row.
            fun SemanticsNode.slider(): SemanticsNode? = if (SemanticsActions.SetProgress in config) this else children.firstNotNullOfOrNull { it.slider() }
            // Sets the slider's progress to the step index, given as a float.
            act(scene, "engine.shortcuts.text_size") { it.slider()?.config?.get(SemanticsActions.SetProgress)?.action?.invoke(step.toFloat()) }
            onUiThread { scene.render() }
            assertEquals(steps[step], AppSettings.state.value.scale)
            // The font scale is the stored scale divided by 100, so a scale of 150 gives 1.5.
            assertEquals(steps[step] / 100f, fontScale)
            // The scaled density alone enlarges the text: its sizes in sp stay as they were.
            assertEquals(shownSize, bodySize)
            // Reduced motion switched on reaches the theme's readers, in Compose and outside it.
            AppSettings.applySettings(AppSettings.state.value.copy(reducedMotion = true))
            onUiThread { scene.render() }
            assertTrue(reduced && ReducedMotionFlag.enabled, "reduced motion reaches the theme")
        } finally {
            onUiThread { scene.close() }
            // Restores the appearance captured at the start, even when an assertion failed.
            AppSettings.applySettings(before)
        }
    }

    @Test
    fun theAboutPageOpensFromTheSettingsRootAndBackReturnsToIt() {
        val component = settings(runBlocking { StandInSession.signUp(stand, "about@example.org") })
        runBlocking { component.content { true } }
        val scene = onUiThread { ImageComposeScene(800, 2400, coroutineContext = Dispatchers.Swing) { SettingsScreen(component) } }
        try {
            click(scene, "engine.settings.about_row")
            // The about page's note being reachable shows that the page has composed.
            act(scene, "engine.about.advice_note") { true }
            assertEquals(Screen.ABOUT, component.getScreenFlow().value)
            click(scene, "engine.about.back")
            // After back, the about row is reachable again and the screen flow is back on MAIN.
            act(scene, "engine.settings.about_row") { true }
            assertEquals(Screen.MAIN, component.getScreenFlow().value)
        } finally {
            onUiThread { scene.close() }
        }
    }

    @Test
    fun theAccountsMemorySwitchIsReachedFromTheSettingsRootAndKeptOnTheDaemon() {
        val session = runBlocking { StandInSession.signUp(stand, "switch@example.org") }
        // Memories are AI work: the account has allowed it, so the profile page shows the memory card.
        runBlocking { AccountStateStore(spec, MutableStateFlow<AuthState>(session)).also { stores += it }.authManager.accept() }
        val component = settings(session)
        runBlocking { component.content { it.memories != null } }
        val scene = onUiThread { ImageComposeScene(800, 2400, coroutineContext = Dispatchers.Swing) { SettingsScreen(component) } }
        try {
            // Opens the profile page, toggles its memory switch and goes back to the settings
            // root.
            click(scene, "engine.settings.profile_row")
            click(scene, "engine.profile.memory")
            click(scene, "engine.settings.back")
            act(scene, "engine.settings.profile_row") { true }
        } finally {
            onUiThread { scene.close() }
        }
        // The server's memory flag is true until the switch change reaches it. The loop waits,
        // polling every 50 ms, until it turns false.
        runBlocking { withTimeout(10_000) { while (stand.accounts.of(session.userId).profile.memory) delay(50) } }
    }

    /**
     * Runs the node's OnClick action. A node without one is left untouched.
     */
    private fun click(scene: ImageComposeScene, tag: String) = act(scene, tag) { it.config.getOrNull(SemanticsActions.OnClick)?.action?.invoke() }

    @Test
    fun aProfileNameTheBusinessProfileAndTheThemeModeAreKeptForTheNextStart() = runBlocking {
        val session = StandInSession.signUp(stand, "profile@example.org")
        val first = settings(session)
        first.content { true }
        // Copies the loaded profile, so only the first name changes.
        first.setUserProfile(first.content { true }.profile.copy(firstName = "Ada"))
        // Waits for the business profile to load, then renames it.
        first.setBusinessProfile(first.content { it.business != null }.business!!.copy(name = "Ada's Bakery"))
        first.onThemeModeChanged(ThemeMode.Dark)
        withTimeout(10_000) {
            // Polls the server until both the name and the business name are saved.
            while (stand.accounts.of(session.userId).let { it.profile.firstName != "Ada" || it.business.name != "Ada's Bakery" }) delay(50)
        }
        // A new component with a new store, so the values below must come back from the server.
        val next = settings(session)
        assertEquals(ThemeMode.Dark, next.content { it.profile.firstName == "Ada" }.appearance)
        assertEquals("Ada's Bakery", next.content { it.business?.name?.isNotEmpty() == true }.business!!.name)
        // No mode chosen is stored as none, not as the last mode.
        next.onThemeModeChanged(null)
        assertEquals(null, settings(session).content { true }.appearance)
    }

    @Test
    fun aUserDeviceKeyIsRegisteredAndShownMasked() = runBlocking {
        val session = StandInSession.signUp(stand, "key@example.org")
        val store = AccountStateStore(spec, MutableStateFlow<AuthState>(session)).also { stores += it }
        var left = false
        // Its first callback only sets left, and its second does nothing.
        val keys = UserKeyComponent(DefaultComponentContext(LifecycleRegistry()), store, { left = true }, {}, storeName, resolver(emptyMap(), Language.ENGLISH))
        // Waits until a key id is present, which means the key has been registered.
        val shown = withTimeout(10_000) { keys.state.first { it.kid.isNotEmpty() } }
        // Shown on the settings root.
        val scene = ImageComposeScene(800, 2400) { SettingsScreen(settings(session), userKey = keys) }
        try { scene.render() } finally { scene.close() }
        // And on its own screen (route UserKey), whose back leaves.
        val own = ImageComposeScene(800, 1200) { UserKeyScreen(keys) }
        try { own.render() } finally { own.close() }
        // dismissError is the last call made on keys before left is checked, and left is set only
        // through the first callback.
        keys.dismissError()
        assertTrue(left)
        assertEquals(stand.accounts.of(session.userId).userKeyKid, shown.kid)
        // The masked form ends with the key id's last 8 characters and differs from the full id.
        assertTrue(shown.maskedKid.endsWith(shown.kid.takeLast(8)) && shown.maskedKid != shown.kid)
    }

    @Test
    fun anAppLanguageChosenReachesTheSettingsAndSignOutLeaves() = runBlocking {
        val session = StandInSession.signUp(stand, "language@example.org")
        val signedOut = CompletableDeferred<Unit>()
        val component = settings(session, onSignOut = { signedOut.complete(Unit) })
        try {
            // Saves "de" through a new SettingsStore, and LanguageSettings.language, which is
            // global, becomes GERMAN.
            LanguageSettings.saveLanguage(SettingsStore(storeName, Settings()), "de")
            assertEquals(Language.GERMAN, LanguageSettings.language)
            // Waits until the component reports "de" and the business profile has loaded.
            component.content { it.uiLanguage == "de" && it.business != null }
            // The settings root shows in that language (its keys without a German text read the English).
            val scene = ImageComposeScene(800, 2400) {
                // A German resolver with no entries, supplied through LocalStringResolver.
                CompositionLocalProvider(LocalStringResolver provides resolver(emptyMap(), Language.GERMAN)) { SettingsScreen(component) }
            }
            try { scene.render() } finally { scene.close() }
        } finally {
            // Clears the global language even when a check fails, so later tests do not run in
            // German.
            LanguageSettings.setLanguage(null)
        }
        // Sign-out must call the onSignOut callback, awaited below.
        component.signOut()
        withTimeout(10_000) { signedOut.await() }
    }
}
