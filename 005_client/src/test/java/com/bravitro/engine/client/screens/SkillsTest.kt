/*
 * Tests the skill calls of SkillRpcClient and the skills screen's editor against a StandIns daemon
 * on a local port. No call creates a skill, so each test seeds one straight into the account's
 * map. Each test signs an account up and builds an AccountStateStore whose daemon URL setting
 * resolves to the local base. The after-test hook disposes that store and stops the server.
 */
package com.bravitro.engine.client.screens

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.bravitro.engine.api.skill.MySkillDto
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.stubs.StandIns
import java.net.ServerSocket
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.swing.Swing

/** The skills list and the skill editor's save against the daemon stand-in. */
class SkillsTest {
    /**
     * Opens a socket on port 0 only to learn a free port and closes it at once, so the server
     * below can bind it.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val base = "http://127.0.0.1:$port"
    private val stand = StandIns(base)
    private val server = stand.start("127.0.0.1", port)
    private lateinit var store: AccountStateStore

    @AfterTest
    fun close() {
        store.dispose()
        server.stop()
    }

    @Test
    fun theListLoadsWithoutBodiesAndAnEditedSkillIsSaved() = runBlocking<Unit> {
        val session = StandInSession.signUp(stand, "skills@example.org")
        // The setting lambda answers base for "engine.daemon.url" and null for every other key.
        store = AccountStateStore(DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" } }), MutableStateFlow<AuthState>(session))
        // Test code gives the account a skill (the stand-in has no way to author one).
        stand.accounts.of(session.userId).skills["s1"] = MySkillDto("s1", "Tone", "writing tone", body = "Be brief.")
        val skills = SkillRpcClient(store)

        // The page lists the skill by name with a null body; the body is read with findMySkill
        // below.
        val page = skills.mineSkills(null, 0)
        assertEquals(listOf("Tone"), page.skills.map { it.name })
        assertNull(page.skills.single().body)

        // updateSkill answers the id; a null description leaves the stored "writing tone" as it
        // was, as the next check shows.
        assertEquals("s1", skills.updateSkill("s1", "Tone", null, "Be brief and kind."))
        val saved = skills.findMySkill(null, "s1")
        assertEquals("Be brief and kind." to "writing tone", saved.body to saved.description)

        // An unknown skill is refused with the daemon's error.
        assertFailsWith<ApiException> { skills.findMySkill(null, "missing") }
    }

    @Test
    fun aSkillPickedOnTheSkillsScreenIsEditedAndSaved() {
        // The component's scope runs on Dispatchers.Main and the scene on Dispatchers.Swing, so
        // the test thread only clicks and polls.
        val session = runBlocking { StandInSession.signUp(stand, "editor@example.org") }
        store = AccountStateStore(DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" } }), MutableStateFlow<AuthState>(session))
        // kept is the account's map on the daemon side, read below to check what the save wrote.
        val kept = stand.accounts.of(session.userId).skills
        kept["s1"] = MySkillDto("s1", "Tone", "writing tone", body = "Be brief.")
        val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        val model = SkillsComponent(store, projectId = null, projectName = null, scope) {}
        val scene = onUiThread { ImageComposeScene(800, 1200, coroutineContext = Dispatchers.Swing) { SkillsScreen(model) } }
        try {
            act(scene, "engine.skills.row") { it.config.getOrNull(SemanticsActions.OnClick)?.action?.invoke() }
            act(scene, "engine.skills.editor") { it.config.getOrNull(SemanticsActions.SetText)?.action?.invoke(AnnotatedString("Be kind.")) }
            act(scene, "engine.skills.editor.save") { it.config.getOrNull(SemanticsActions.OnClick)?.action?.invoke() }
            val deadline = System.currentTimeMillis() + 15_000
            // Polls every 100 ms for up to 15 s until the editor closes, that is until skill
            // becomes null.
            while (model.skill.value != null && System.currentTimeMillis() < deadline) Thread.sleep(100)
            // Saved on the daemon; the editor closed and the list loads again.
            assertEquals("Be kind.", kept["s1"]?.body)
            assertNull(model.skill.value)
            assertEquals(1, model.retryCount.value)
        } finally {
            // Closes the scene on the UI thread, then cancels the scope so no effect outlives the
            // test.
            onUiThread { scene.close() }
            scope.cancel()
        }
    }
}
