package com.bravitro.engine.client.screens

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.resume
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.callRpc
import com.bravitro.engine.client.screens.state.LoadState
import com.bravitro.engine.client.storage.DesktopPaths
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.stubs.StandIns
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** The projects list against the stand-in daemon: it lists the account's projects and deletes one with a device proof. */
class ProjectsListTest {
    /**
     * user.home moves to a fresh temp directory before the fields are built. Any exception from
     * installIdentity is swallowed by runCatching.
     */
    init {
        System.setProperty("user.home", Files.createTempDirectory("projects-home").toString())
        runCatching { DesktopPaths.installIdentity("projectslisttest", "Projects List Test") }
    }

    private val standIns = StandIns("http://127.0.0.1")
    private val server = standIns.start("127.0.0.1", 0)
    /**
     * The server was started on port 0, so the port it really bound is read from its first
     * resolved connector.
     */
    private val base = "http://127.0.0.1:" + runBlocking { server.engine.resolvedConnectors().first().port }
    private val strings = resolver(emptyMap(), Language.ENGLISH)
    /**
     * Set in openList. stop() disposes it, so a test must open a list before stop runs.
     */
    private lateinit var store: AccountStateStore

    @AfterTest
    fun stop() {
        store.dispose()
        server.stop()
    }

    /**
     * Waits up to 20 s for a Content state whose set of titles equals the given set exactly.
     * Loading, error and partial lists are skipped, and order does not count.
     */
    private suspend fun listed(component: ProjectsListComponent, titles: Set<String>) = withTimeout(20_000) {
        component.plans.first { (it as? LoadState.Content)?.data?.map(PlanDto::title)?.toSet() == titles }
    }

    @Test
    fun `the list shows the projects and a delete with a proof removes one`() = runBlocking<Unit> {
        val component = openList("list@example.com")
        callRpc<PlanDto>(store, "plan.create", buildJsonObject { put("title", "Heater letter") })
        val garden = callRpc<PlanDto>(store, "plan.create", buildJsonObject { put("title", "Garden plan") })
        // The projects were created after the component opened, so the list is refreshed to pick
        // them up.
        component.onRefresh()
        listed(component, setOf("Heater letter", "Garden plan"))
        val scene = ImageComposeScene(800, 600) {
            CompositionLocalProvider(LocalStringResolver provides strings) { ProjectsListScreen(component) }
        }
        // A single render, then close: the screen must compose and draw with both projects present
        // without throwing.
        try { scene.render() } finally { scene.close() }

        // After the delete, the list must hold only Heater letter and no error message.
        component.removeItem(garden.id)
        listed(component, setOf("Heater letter"))
        assertEquals(null, component.errorMessage.value)
    }

    @Test
    fun `a delete the daemon refuses shows its reason and keeps the list`() = runBlocking<Unit> {
        val component = openList("refused@example.com")
        callRpc<PlanDto>(store, "plan.create", buildJsonObject { put("title", "Heater letter") })
        component.onRefresh()
        listed(component, setOf("Heater letter"))

        // No project has this id, so the daemon refuses the delete.
        component.removeItem("plan-unknown")
        val reason = withTimeout(20_000) { component.errorMessage.first { it != null } }
        // The reason shown must include the daemon's project not found text.
        assert("project not found" in reason!!) { reason }
        // The refused delete leaves the one existing project listed.
        listed(component, setOf("Heater letter"))
    }

    private suspend fun openList(email: String): ProjectsListComponent {
        store = AccountStateStore(
            DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" } }),
            MutableStateFlow(signIn(email)),
        )
        val lifecycle = LifecycleRegistry()
        val component = ProjectsListComponent(DefaultComponentContext(lifecycle), store, onOpenProject = {}, onDismiss = {}, strings = strings)
        // The lifecycle is resumed after the component is built, so lifecycle callbacks the
        // component registers with its context are dispatched up to resumed here.
        lifecycle.resume()
        return component
    }

    private suspend fun signIn(email: String): AuthState.SignedIn = HttpClient(CIO).use { http ->
        suspend fun auth(path: String, body: String) = Json.parseToJsonElement(
            http.post("$base/auth/v1/$path") { contentType(ContentType.Application.Json); setBody(body) }.bodyAsText(),
        ).jsonObject
        auth("signup", """{"email":"$email","password":"projects-pass-1"}""")
        val session = auth("verify", """{"type":"signup","email":"$email","token":"${standIns.auth.lastCode(email)}"}""")
        val userId = session.getValue("user").jsonObject.getValue("id").jsonPrimitive.content
        AuthState.SignedIn(session.getValue("access_token").jsonPrimitive.content, userId, Clock.System.now() + 1.hours)
    }
}
