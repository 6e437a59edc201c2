package com.bravitro.engine.client

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.destroy
import com.arkivanov.essenty.lifecycle.resume
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.ThemeMode
import com.bravitro.engine.client.theme.ThemeState
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.auth.runSecretTool
import com.bravitro.engine.client.billing.EntitlementValidity
import com.bravitro.engine.client.desktop.DesktopDomainAdapter
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.nav.AppEntries
import com.bravitro.engine.client.nav.Routes
import com.bravitro.engine.client.nav.homeChats
import com.bravitro.engine.client.platform.ShareInbox
import com.bravitro.engine.client.screens.AgeConfirmation
import com.bravitro.engine.client.screens.chat.ChatListState
import com.bravitro.engine.client.platform.PreferencesOpener
import com.bravitro.engine.client.screens.onboarding.FirstTask
import com.bravitro.engine.client.storage.DesktopPaths
import com.bravitro.engine.stubs.StandIns
import com.russhwolf.settings.Settings
import com.bravitro.engine.client.net.callRpc
import kotlinx.coroutines.async
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.net.ServerSocket
import java.nio.file.Files
import javax.swing.SwingUtilities
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

class EngineStartTest {
    init {
        // A session signed in here is kept under a throw-away home; a checkout page is not opened in a browser.
        System.setProperty("java.awt.headless", "true")
        System.setProperty("user.home", Files.createTempDirectory("engine-start-home").toString())
    }

    @Test
    fun theShippedFlavorOpensOnTheSignInScreen() = started { _, _, _ -> }

    @Test
    fun aNewDeviceIsShownOnboardingOnceAndThenSignIn() {
        Settings().remove(StorageKeys.ONBOARDING_COMPLETED)
        started(onboarding = true) { _, _, _ -> }
        started(onboarding = false) { _, _, _ -> }
    }

    @Test
    fun withTheDaemonStoppedTheOfflineScreenShowsAndRecoversWhenItReturns() = started(daemonUp = false) { scene, standIns, services ->
        val server = standIns.start("127.0.0.1", standIns.baseUrl.substringAfterLast(':').toInt())
        try {
            scene.click("engine.offline.retry_button")
            // A device that has not been through onboarding is shown it first.
            if (scene.awaitTag("engine.route.Onboarding") { scene.awaitTag("engine.route.SignIn", 0) != null } != null) scene.click("engine.onboarding.have_account")
            assertTrue(scene.awaitTag("engine.route.SignIn") != null, "the start goes on to sign-in once the daemon answers")
            // The offline route (a flavor's graph may open on it) asks the daemon on retry and leaves for sign-in once it answers.
            onUiThread { services.navigation.resetTo(Routes.Offline) }
            assertTrue(scene.awaitTag("engine.route.Offline") != null)
            scene.click("engine.offline.retry_button")
            assertTrue(scene.awaitTag("engine.route.SignIn") != null, "the offline route's probe moves on to sign-in")
        } finally {
            server.stop()
        }
    }

    @Test
    fun anUnpaidAccountLandsOnThePaywallAndMovesOnHomeOnceTestCodeSetsItPaid() = started { scene, standIns, services ->
        val userId = standIns.signedUp(services.auth)
        assertTrue(scene.awaitTag("engine.route.UpgradeRequired") != null, "an unpaid account is shown the paywall")
        // The checkout waits for the buyer's consent to the immediate supply.
        assertTrue(SemanticsProperties.Disabled in assertNotNull(scene.awaitTag("engine.upgrade.paywall.cta")).config, "checkout before consent")
        scene.click("engine.purchase.withdrawal_consent")
        // The checkout button opens the stand-in's checkout page, which grants nothing; no browser opens it here, so its link is shown.
        scene.click("engine.upgrade.paywall.cta")
        assertNotNull(scene.awaitTag("engine.upgrade.paywall.reopen_checkout"))
        val page = assertNotNull(scene.awaitTag("engine.upgrade_required.paywall")).text()
        assertTrue("${standIns.baseUrl}/checkout/" in page, page)
        assertTrue(scene.awaitTag("engine.route.Home", 2_000) == null, "an unpaid account does not reach Home")

        standIns.accounts.setPaid(userId)
        // The user comes back from paying and asks the server again.
        scene.click("engine.upgrade.paywall.check")
        assertTrue(scene.awaitTag("engine.route.Home") != null, "a paid account moves on to Home")
        runBlocking { services.auth.signOut() }
    }

    @Test
    fun anUnpaidAccountThatPickedAPictureFirstMakesTodaysFreePictureOverThePaywall() {
        val settings = SettingsStore("engine", Settings())
        FirstTask.save(settings, FirstTask.Picture, "a red fox")
        try {
            started { scene, standIns, services ->
                standIns.signedUp(services.auth)
                // The daemon offers the day's free picture: the screen stays over the paywall, holding the kept prompt.
                val prompt = assertNotNull(scene.awaitTag("engine.daily_picture.prompt"), "the daily picture stays")
                assertEquals("a red fox", prompt.config.getOrNull(SemanticsProperties.EditableText)?.text)
                scene.click("engine.daily_picture.make")
                scene.click(UiTestTags.aiConsentAccept)
                // Drawn under the claim, its picture shows; the claim is used, so Make stays off with the screen's word for it.
                assertNotNull(scene.awaitTag("engine.daily_picture.result", 30_000, shown = { it.find { n -> n.tag().startsWith("engine.image.picture.") } != null }), "the picture is drawn")
                val strings = resolver(emptyMap(), Language.ENGLISH)
                assertNotNull(scene.awaitTag("engine.daily_claim.left", shown = { it.text() == strings.resolve(UiString.DAILY_CLAIM_NEXT) }), "no picture is left today")
                assertTrue(SemanticsProperties.Disabled in assertNotNull(scene.awaitTag("engine.daily_picture.make")).config, "a second picture today")
                // The plans card leads to the paywall beneath.
                val seePlans = assertNotNull(scene.awaitTag("engine.daily_picture.plans")?.find { SemanticsActions.OnClick in it.config })
                onUiThread { seePlans.config[SemanticsActions.OnClick].action!!.invoke() }
                assertTrue(scene.awaitTag("engine.route.UpgradeRequired") != null, "the plans are the paywall")
                assertEquals(listOf<Routes>(Routes.UpgradeRequired(null)), onUiThread { services.navigation.getStack().value.items.map { it.configuration } })
                runBlocking { services.auth.signOut() }
            }
        } finally {
            FirstTask.consume(settings)
        }
    }

    @Test
    fun theRoutesOfASignedInAccountShowTheirScreens() = started { scene, standIns, services ->
        // Home shows the memory notice until it is confirmed on this device.
        Settings().remove("profile.memory_notice_seen")
        val userId = standIns.signedUp(services.auth)
        standIns.accounts.setPaid(userId)
        runBlocking { services.sessionRefresh() }
        assertTrue(scene.awaitTag("engine.home") != null, "a paid account is at Home, on its tabs")
        // The stand-in keeps memories: Home shows the one-time memory notice until it is confirmed.
        scene.click("engine.memory_notice.ok")
        assertTrue(scene.awaitTag("engine.memory_notice.ok", 1_000) == null, "a confirmed memory notice goes")
        // The home's Projects tab shows the account's projects list.
        scene.click(UiTestTags.homeTabKey("Projects"))
        assertTrue(scene.awaitTag("engine.projects_list.refresh") != null, "the Projects tab shows the projects list")
        // The rail's shortcuts pane switches the account's away mode on the daemon.
        scene.click("engine.home.nav.shortcuts")
        scene.click(UiTestTags.shortcutsAwayMode)
        runBlocking { withTimeout(10_000) { while (standIns.accounts.of(userId).afkMode != "away") delay(50) } }
        // The desktop Preferences menu opens the settings.
        onUiThread { PreferencesOpener.open() }
        assertTrue(scene.awaitTag("engine.settings.user_key") != null, "the Preferences menu opens the settings")
        onUiThread { services.navigation.pop() }
        val routes = listOf(
            Routes.SessionDetail("chat-1") to UiTestTags.sessionDetail,
            Routes.ProjectDetail("plan-1") to "engine.project_detail",
            Routes.LocalFilePreview("/nowhere/notes.md") to "engine.local_file_preview",
            Routes.ArtifactDetail("document.md", sessionId = "chat-1") to "engine.artifact_detail",
            // A chat's picture (the files drawer's picture rows) opens in the file preview.
            Routes.ArtifactDetail("pictures/carrot.png", sessionId = "chat-1") to "engine.file_preview.content",
            Routes.Privacy() to "engine.privacy",
            Routes.ProjectSkills("plan-1", "Plan") to "engine.skills.root",
            Routes.Settings to "engine.settings.user_key",
        )
        for ((route, tag) in routes) {
            onUiThread { services.navigation.validateAndPush(route) }
            assertTrue(scene.awaitTag(tag) != null, "$route shows its screen")
        }
        // The settings' rows open the device key and the hooks list.
        scene.click("engine.settings.user_key")
        assertTrue(scene.awaitTag("engine.user_key") != null, "the key row opens the device key screen")
        onUiThread { services.navigation.pop() }
        scene.click("engine.settings.hooks")
        assertTrue(scene.awaitTag("engine.hooks_list") != null, "the hooks row opens the hooks list")
        onUiThread { services.navigation.pop() }
        scene.click("engine.settings.skills")
        assertTrue(scene.awaitTag("engine.skills.root") != null, "the skills row opens the skills list")
        onUiThread { services.navigation.pop() }
        // The usage row (plan and credits) shows a subscriber the usage read from the daemon; back returns to the settings.
        scene.click("engine.settings.usage")
        assertNotNull(scene.awaitTag("engine.usage.credits_left"), "the plan row opens the subscriber's usage")
        scene.click("engine.upgrade.paywall.continue")
        assertTrue(scene.awaitTag("engine.settings.user_key") != null, "leaving the usage returns to the settings")
        runBlocking { services.auth.signOut() }
    }

    @Test
    fun theThemeModeAndTheLanguagePickedInTheHomesSettingsPaneApplyAtOnceAndFromTheNextStart() {
        val german = resolver(emptyMap(), Language.GERMAN)
        try {
            started { scene, standIns, services ->
                standIns.accounts.setPaid(standIns.signedUp(services.auth))
                runBlocking { services.sessionRefresh() }
                assertTrue(scene.awaitTag("engine.home") != null, "a paid account is at Home")
                // The wide home's rail opens the settings in its side pane.
                scene.click("engine.home.nav.settings")
                scene.click("engine.settings.theme.Dark")
                scene.click("engine.settings.language.de")
                assertEquals(ThemeMode.Dark, ThemeState.modeFlow.value)
                val deadline = System.currentTimeMillis() + 10_000
                while (assertNotNull(scene.awaitTag("engine.settings.sign_out")).text() != german.resolve(UiText.SIGN_OUT)) {
                    assertTrue(System.currentTimeMillis() < deadline, "the settings read in German")
                }
                runBlocking { services.auth.signOut() }
            }
            // The next start of the program: nothing of the choice is held in memory, only on the device.
            ThemeState.setModeState(null)
            LanguageSettings.setLanguage(null)
            started { scene, _, _ ->
                assertEquals(ThemeMode.Dark, ThemeState.modeFlow.value)
                assertTrue(german.resolve(UiText.SIGN_IN_TITLE) in assertNotNull(scene.awaitTag(UiKeys.signInScreen)).text())
            }
        } finally {
            SettingsStore(StorageKeys.ENGINE_SCOPE, Settings()).run { remove(StorageKeys.THEME_MODE); remove(StorageKeys.UI_LANGUAGE) }
            ThemeState.setModeState(null)
            LanguageSettings.setLanguage(null)
        }
    }

    @Test
    fun deletingTheAccountInTheSettingsAsksFirstThenRemovesItOnTheDaemonAndSignsOut() = started { scene, standIns, services ->
        val userId = standIns.signedUp(services.auth)
        standIns.accounts.setPaid(userId)
        runBlocking { services.sessionRefresh() }
        assertTrue(scene.awaitTag("engine.home") != null, "a paid account is at Home")
        onUiThread { services.navigation.validateAndPush(Routes.Settings) }
        scene.click("engine.settings.delete_account")
        // The row only asks: the confirmation deletes.
        scene.click("engine.settings.delete_confirm")
        assertTrue(scene.awaitTag("engine.route.SignIn", 15_000) != null, "the deleted account is signed out")
        assertTrue(!standIns.auth.deleteUser(userId), "the account is gone on the daemon and its sign-in")
    }

    @Test
    fun aKeyringCallThatWaitsIsToldOverTheAppAndItsCancelEndsIt() = started { scene, _, _ ->
        // A secret-tool call held on the keyring's unlock window: here a process that waits.
        val call = CoroutineScope(Dispatchers.IO).async { runSecretTool(listOf("sleep", "60")) }
        // Cancel is offered cancelLeadTime before the call's timeout.
        assertNotNull(scene.awaitTag("engine.secure_storage.waiting_cancel", 20_000), "the waiting call is told with a cancel")
        scene.click("engine.secure_storage.waiting_cancel")
        assertTrue(runBlocking { withTimeout(5_000) { call.await() } }.exit != 0, "the cancelled call ends unanswered")
        assertTrue(AuthManager.listeners.value.isEmpty(), "nothing waits any longer")
    }

    @Test
    fun aSignInRecordsTheVerdictAndASignOutClearsWhatTheAccountHeld() = started { scene, standIns, services ->
        val userId = standIns.signedUp(services.auth)
        standIns.accounts.setPaid(userId)
        runBlocking { services.sessionRefresh() }
        assertTrue(scene.awaitTag("engine.home") != null, "a paid account is at Home")
        val validity = EntitlementValidity(services.session.settings, services.session.spec.id)
        assertTrue(validity.isValid(userId, Clock.System.now()), "the granted verdict is kept for the next start")
        assertTrue(services.session.snapshotAccountId == userId, "the granted verdict opened the account's snapshot")
        runBlocking { services.auth.signOut() }
        assertTrue(scene.awaitTag("engine.route.SignIn") != null, "signed out, the start is back at sign-in")
        assertTrue(!validity.isValid(userId, Clock.System.now()), "a sign-out drops the kept verdict")
        assertTrue(services.session.snapshotAccountId == null && !services.entitlement.value.hasAccess, "nothing of the account stays open")
    }

    @Test
    fun aSignOutDropsWhatTheAccountHeldAndTheNextAccountCallsUnderItsOwnBearer() = started { scene, standIns, services ->
        val first = standIns.signedUp(services.auth)
        standIns.accounts.setPaid(first)
        runBlocking { services.sessionRefresh() }
        assertTrue(scene.awaitTag("engine.home") != null, "a paid account is at Home")
        val store = services.session
        val deadline = System.currentTimeMillis() + 10_000
        while (store.stateStore.getChatState(first) == null && System.currentTimeMillis() < deadline) Thread.sleep(100)
        assertTrue(store.stateStore.getChatState(first) != null, "the home's list is retained for the account")
        runBlocking { services.auth.signOut() }
        assertTrue(scene.awaitTag("engine.route.SignIn") != null, "signed out, the start is back at sign-in")
        assertTrue(store.stateStore.getChatState(first) == null, "the sign-out drops the account's retained list")
        standIns.accounts.setPaid(standIns.signedUp(services.auth))
        runBlocking { services.sessionRefresh() }
        assertTrue(scene.awaitTag("engine.home") != null, "the next account is at Home")
        val jwt = (services.auth.authState.value as AuthState.SignedIn).jwt
        assertEquals(jwt, store.activeSession?.accessToken, "the client keeps the next account's bearer, not the first's")
        runBlocking { services.auth.signOut() }
    }

    @Test
    fun aPaidCallTheDaemonRefusesOpensThePaywall() = started { scene, standIns, services ->
        val userId = standIns.signedUp(services.auth)
        standIns.accounts.setPaid(userId)
        runBlocking { services.sessionRefresh() }
        assertTrue(scene.awaitTag("engine.home") != null, "a paid account is at Home")
        // The plan lapses elsewhere: the daemon refuses the next paid call.
        standIns.accounts.setPaid(userId, false)
        runBlocking {
            val call = async { runCatching { callRpc<JsonElement>(services.session, "command.execute", buildJsonObject { put("prompt", "hello") }) } }
            withTimeout(10_000) { services.session.authManager.prompting.first { it } }
            services.session.authManager.accept()
            assertTrue(call.await().isFailure, "the daemon refuses the call")
        }
        assertTrue(scene.awaitTag("engine.route.UpgradeRequired") != null, "the refusal opens the paywall")
        runBlocking { services.auth.signOut() }
    }

    @Test
    fun aSessionTheDaemonRefusesEndsAndTheStartReturnsToSignIn() = started { scene, standIns, services ->
        val userId = standIns.signedUp(services.auth)
        assertTrue(scene.awaitTag("engine.route.UpgradeRequired") != null, "the account is signed in")
        // The account is deleted elsewhere: its sessions are revoked and the daemon refuses the bearer.
        standIns.auth.deleteUser(userId)
        runBlocking { services.sessionRefresh() }
        assertTrue(scene.awaitTag("engine.route.SignIn") != null, "a refused session goes back to sign-in")
    }

    @Test
    fun aChatOpenedFromAProjectWorksInTheProjectsFolder() = started { scene, standIns, services ->
        val userId = standIns.signedUp(services.auth)
        standIns.accounts.setPaid(userId)
        runBlocking { services.sessionRefresh() }
        assertTrue(scene.awaitTag("engine.home") != null, "a paid account is at Home")
        val plan = runBlocking { callRpc<PlanDto>(services.session, "plan.create", buildJsonObject { put("title", "Greeter") }) }
        services.session.createDocumentStorage().bindFolder(plan.id, Files.createTempDirectory("project").toString())
        onUiThread { services.navigation.validateAndPush(Routes.ProjectDetail(plan.id)) }
        scene.click(UiTestTags.projectDetailFreshSession)
        assertNotNull(scene.awaitTag(UiTestTags.sessionDetail))
        val chat = onUiThread { (services.navigation.stack.value.active.configuration as Routes.SessionDetail).sessionId }
        // The device registers as the chat's verify executor only with a folder to build in: the project's.
        runBlocking { withTimeout(10_000) { while (standIns.accounts.of(userId).sessions[chat]?.executorRegistered != true) delay(50) } }
        runBlocking { services.auth.signOut() }
    }

    @Test
    fun aShareStartsAChatWithItsTextAChatLinkReopensItWithTheKeptDraftItsRunRelistsTheChatsAndAComposeLinkStartsAnother() = started { scene, standIns, services ->
        standIns.accounts.setPaid(standIns.signedUp(services.auth))
        runBlocking { services.sessionRefresh() }
        assertTrue(scene.awaitTag("engine.home") != null, "a paid account is at Home")
        // What the system's share left in the flavor's inbox starts a chat with its text; the item is then gone.
        val item = ShareInbox.inbox()!!.resolve("shared-1").apply {
            mkdirs(); resolve("text.txt").writeText("Plan a trip"); resolve("files").mkdirs(); resolve("files/route.txt").writeText("north")
        }
        assertTrue(AppEntries.handleLink("engine://share"))
        assertEquals("Plan a trip", scene.awaitComposerText(), "the new chat's composer holds the shared text")
        assertTrue(scene.awaitTag(UiTestTags.sessionNextFileKey("route.txt")) != null, "the shared file is attached to its first message")
        assertTrue(!item.exists(), "the shared item is removed once taken")
        val chat = onUiThread { (services.navigation.stack.value.active.configuration as Routes.SessionDetail).sessionId }
        // Leaving the chat keeps what is unsent; its link opens it with the draft again.
        onUiThread { services.navigation.pop() }
        assertTrue(scene.awaitTag("engine.home") != null, "back at Home")
        assertTrue(AppEntries.handleLink("engine://chat/$chat"))
        assertEquals("Plan a trip", scene.awaitComposerText(), "the reopened chat restores its draft")
        assertEquals(chat, onUiThread { (services.navigation.stack.value.active.configuration as Routes.SessionDetail).sessionId })
        // Sent, its run turns pending and settles while the chat shows: the home's list is listed again with its title.
        scene.click(UiTestTags.sessionDetailPromptSend)
        // The first AI-gated call asks for the AI permission; the user gives it.
        runBlocking { withTimeout(10_000) { services.session.authManager.prompting.first { it } } }
        services.session.authManager.accept()
        val deadline = System.currentTimeMillis() + 20_000
        fun titled() = (onUiThread { services.navigation.homeChats() }?.chatsStateView?.value as? ChatListState.ReadyState)
            ?.chats?.any { it.sessionId == chat && it.title == "Plan a trip" } == true
        while (!titled() && System.currentTimeMillis() < deadline) onUiThread { scene.render() }.also { Thread.sleep(100) }
        assertTrue(titled(), "the list shows the chat's title from its run")
        // A compose link starts another chat with the link's text.
        assertTrue(AppEntries.handleLink("engine://new?text=Pack%20bags"))
        assertEquals("Pack bags", scene.awaitComposerText(), "the new chat's composer holds the link's text")
        assertTrue(chat != onUiThread { (services.navigation.stack.value.active.configuration as Routes.SessionDetail).sessionId })
        runBlocking { services.auth.signOut() }
    }

    @Test
    fun aRequestTheDaemonTakesForANewTopicStartsANewChatWithIt() = started { scene, standIns, services ->
        standIns.accounts.setPaid(standIns.signedUp(services.auth))
        runBlocking { services.sessionRefresh() }
        assertTrue(scene.awaitTag("engine.home") != null, "a paid account is at Home")
        assertTrue(AppEntries.handleLink("engine://new?text=new_chat%20plan%20a%20garden"))
        assertEquals("new_chat plan a garden", scene.awaitComposerText())
        val first = onUiThread { (services.navigation.stack.value.active.configuration as Routes.SessionDetail).sessionId }
        scene.click(UiTestTags.sessionDetailPromptSend)
        runBlocking { withTimeout(10_000) { services.session.authManager.prompting.first { it } } }
        services.session.authManager.accept()
        // The daemon offers a new chat for the request; its button starts one with the request in its composer.
        scene.click(UiTestTags.sessionNewTopicNewChat)
        assertEquals("new_chat plan a garden", scene.awaitComposerText())
        assertTrue(first != onUiThread { (services.navigation.stack.value.active.configuration as Routes.SessionDetail).sessionId })
        runBlocking { services.auth.signOut() }
    }

    @Test
    fun aSignInWithoutTheAgePassIsAskedItsAgeUntilAnsweredWhichIsRecordedOnTheDaemonAndAHeldAccountIsSignedOut() = started(agePass = false) { scene, standIns, services ->
        val userId = standIns.signedUp(services.auth)
        // Cancel answers nothing: the question stays, and nothing is recorded.
        scene.click(UiKeys.signInAgeDialogCancel)
        assertTrue(scene.awaitTag(UiKeys.signInAgeDialogConfirm) != null && services.ageGate.holdFlow.value, "Cancel keeps the sign-in held")
        assertEquals(null, standIns.accounts.of(userId).record.ageSource)
        scene.click(UiKeys.signInAgeDialogConfirm)
        runBlocking { withTimeout(10_000) { while (standIns.accounts.of(userId).record.ageConfirmedAt == null) delay(50) } }
        assertEquals("asked-after-sign-in", standIns.accounts.of(userId).record.ageSource)
        assertTrue(scene.awaitTag(UiKeys.signInAgeDialog, 1_000) == null, "the confirmed age lifts the hold")
        assertTrue(AgeConfirmation.hasPass(SettingsStore("engine", Settings())), "the device keeps the pass")
        runBlocking { services.auth.signOut() }
        // An account whose age the daemon holds is signed out, its pass forgotten, with the refusal shown.
        val held = "held-${System.nanoTime()}@example.test"
        System.setProperty("stubs.ageHold", held)
        try {
            runBlocking { services.auth.signUpWithEmailPassword(held, "long-enough-1"); services.auth.verifyEmailOtp(held, standIns.auth.lastCode(held)!!) }
            assertNotNull(scene.awaitTag(UiKeys.signInAgeRefused), "the refusal is shown")
            assertTrue(scene.awaitTag("engine.route.SignIn") != null && services.auth.authState.value !is AuthState.SignedIn, "the held account is signed out")
            assertTrue(!AgeConfirmation.hasPass(SettingsStore("engine", Settings())), "the pass is forgotten")
        } finally {
            System.clearProperty("stubs.ageHold")
        }
    }

    /** The chat composer's text once a frame shows it filled. */
    private fun ImageComposeScene.awaitComposerText(): String? {
        val deadline = System.currentTimeMillis() + 15_000
        do {
            Thread.sleep(100)
            onUiThread {
                render()
                semanticsOwners.firstNotNullOfOrNull { it.unmergedRootSemanticsNode.find(UiTestTags.composerUnit) }
                    ?.config?.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() }
            }?.let { return it }
        } while (System.currentTimeMillis() < deadline)
        return null
    }

    /** Signs a new account up on the stand-in and confirms it by the mailed code; its id. */
    private fun StandIns.signedUp(manager: AuthManager): String = runBlocking {
        val email = "start-${System.nanoTime()}@example.test"
        manager.signUpWithEmailPassword(email, "long-enough-1")
        manager.verifyEmailOtp(email, auth.lastCode(email)!!)
        withTimeout(10_000) { manager.authState.first { it is AuthState.SignedIn } as AuthState.SignedIn }.userId
    }

    /**
     * Engine.start with the shipped flavor against an in-process stand-in, composed headless, until
     * it shows the sign-in screen (the offline screen while the stand-in is not [daemonUp]); then [check] runs.
     */
    private fun started(daemonUp: Boolean = true, onboarding: Boolean? = null, agePass: Boolean = true, check: (ImageComposeScene, StandIns, EngineNavigation) -> Unit) {
        // The device's age pass (kept where the app keeps it): with it, a sign-in is recorded on the daemon without the age question.
        AgeConfirmation.setPass(SettingsStore("engine", Settings()), agePass)
        val base = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        val standIns = StandIns(base)
        val server = if (daemonUp) standIns.start("127.0.0.1", base.substringAfterLast(':').toInt()) else null
        val spec = DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" || p == "engine.auth.url" } })
        // One process serves one flavor, whose identity the start installs: another test of this JVM may have installed its own first.
        DesktopPaths::class.java.getDeclaredField("identity").apply { isAccessible = true }.set(null, null)
        val lifecycle = LifecycleRegistry()
        lateinit var context: DefaultComponentContext
        // Decompose navigates on the UI thread, as in the desktop main; the scene's effects resume there
        // too, so they never run during a frame the test renders.
        val scene = onUiThread {
            lifecycle.resume()
            context = DefaultComponentContext(lifecycle)
            ImageComposeScene(1024, 768, coroutineContext = Dispatchers.Swing) { Engine.start(spec, context, DesktopDomainAdapter) }
        }
        try {
            if (daemonUp) {
                // A device that has not been through onboarding is shown it first; "I have an account" goes on to sign-in.
                val onboardingShown = scene.awaitTag("engine.route.Onboarding", 30_000) { scene.awaitTag("engine.route.SignIn", 0) != null } != null
                if (onboardingShown) scene.click("engine.onboarding.have_account")
                onboarding?.let { assertTrue(it == onboardingShown, "onboarding shown: $onboardingShown") }
            }
            assertTrue(scene.awaitTag(if (daemonUp) "engine.route.SignIn" else "engine.offline", 30_000) != null, "the first screen is shown")
            // The services Engine.start keeps in the context's instance keeper.
            check(scene, standIns, onUiThread { EngineNavigation.create(spec, context) })
        } finally {
            onUiThread { scene.close(); lifecycle.destroy() }
            server?.stop()
        }
    }

    private fun ImageComposeScene.click(tag: String) {
        val node = assertNotNull(awaitTag(tag), tag)
        onUiThread { node.config[SemanticsActions.OnClick].action!!.invoke() }
    }

    /** The node tagged [tag] once a rendered frame shows it as [shown] holds, or null after [timeoutMs] or once [giveUp] holds. */
    private fun ImageComposeScene.awaitTag(
        tag: String, timeoutMs: Long = 10_000, shown: (SemanticsNode) -> Boolean = { true }, giveUp: () -> Boolean = { false },
    ): SemanticsNode? {
        val deadline = System.currentTimeMillis() + timeoutMs
        do {
            Thread.sleep(100)
            onUiThread {
                render()
                semanticsOwners.firstNotNullOfOrNull { it.unmergedRootSemanticsNode.find(tag) }?.takeIf(shown)
            }?.let { return it }
        } while (System.currentTimeMillis() < deadline && !giveUp())
        return null
    }

    /** The text shown in this node and under it. */
    private fun SemanticsNode.text(): String =
        config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString("") + children.joinToString("") { it.text() }

    private fun SemanticsNode.find(tag: String): SemanticsNode? = find { it.tag() == tag }

    private fun SemanticsNode.find(match: (SemanticsNode) -> Boolean): SemanticsNode? =
        takeIf(match) ?: children.firstNotNullOfOrNull { it.find(match) }

    private fun SemanticsNode.tag(): String = config.getOrNull(SemanticsProperties.TestTag).orEmpty()

    private fun <T> onUiThread(block: () -> T): T {
        var result: Result<T>? = null
        SwingUtilities.invokeAndWait { result = runCatching(block) }
        return result!!.getOrThrow()
    }
}
