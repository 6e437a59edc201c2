package com.bravitro.engine.client.desktop

import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.decompose.ExperimentalDecomposeApi
import com.arkivanov.decompose.extensions.compose.lifecycle.LifecycleController
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.bravitro.engine.api.client.DomainAdapter
import com.bravitro.engine.api.client.ScreenId
import com.bravitro.engine.client.Engine
import com.bravitro.engine.client.nav.AppEntries
import com.bravitro.engine.client.platform.WindowPlacementStore
import com.bravitro.engine.client.platform.installPreferencesHandler
import com.bravitro.engine.client.platform.setAppName
import com.bravitro.engine.client.storage.DesktopPaths
import com.bravitro.engine.client.storage.persistState
import com.bravitro.engine.client.storage.registerShutdownSave
import com.bravitro.engine.client.storage.restoreStateKeeper
import java.awt.Desktop
import javax.swing.SwingUtilities

/** The desktop flavor brings no screens of its own: the navigation host offers the engine's. */
object DesktopDomainAdapter : DomainAdapter {
    override fun screens(): List<ScreenId> = emptyList()

    override fun defaultViewModels(): Map<ScreenId, Any> = emptyMap()
}

private const val STATE_FILE = "desktop-navigation"

/**
 * Starts the desktop client: the shipped flavor (addresses from the settings DesktopFlavor reads),
 * a component context driven by the window's lifecycle, and the engine inside one window.
 */
@OptIn(ExperimentalDecomposeApi::class)
fun main() {
    val spec = DesktopFlavor.register()
    DesktopPaths.installIdentity(spec.id, spec.displayName)
    // Crash reports, the window's class name and the Preferences menu, before the first window.
    setAppName(spec.displayName)
    installPreferencesHandler()
    // Links the system opens with this app (a chat, a new chat with its text, a share) wait as entries for the home.
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_OPEN_URI))
        Desktop.getDesktop().setOpenURIHandler { AppEntries.handleLink(it.uri.toString()) }
    val lifecycle = LifecycleRegistry()
    val stateKeeper = restoreStateKeeper(STATE_FILE)
    // The context is created on the UI thread, where Decompose expects its navigation to run.
    val context = onUiThread { DefaultComponentContext(lifecycle = lifecycle, stateKeeper = stateKeeper) }
    val disarm = registerShutdownSave(stateKeeper, STATE_FILE)
    // The window opens where it was left (saved on exit).
    val windowState = WindowPlacementStore.createWindowState()
    application {
        LifecycleController(lifecycle, windowState)
        Window(
            onCloseRequest = {
                disarm()
                persistState(stateKeeper, STATE_FILE)
                exitApplication()
            },
            state = windowState,
            title = spec.displayName,
        ) {
            Engine.start(spec, context, DesktopDomainAdapter)
        }
    }
}

private fun <T> onUiThread(block: () -> T): T {
    var result: Result<T>? = null
    SwingUtilities.invokeAndWait { result = runCatching(block) }
    return result!!.getOrThrow()
}
