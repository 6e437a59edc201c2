package com.bravitro.engine.client.nav

import co.touchlab.kermit.Logger
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.backhandler.BackDispatcher
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.bravitro.engine.client.screens.chats.ChatScreenComponent
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.transformLatest

// Maps the navigation state to an address and back:
//
// - listEntries() / resolveAddress() derive the entries and the address (with its page title)
//   from the child stack, the active home screen and the pushed overlays.
// - parseAddress() / restoreEntries() rebuild the stack from an address.
// - goBack() handles a back press.
internal class RouteHistory(
    private val navigator: Navigator,
    private val resourceProvider: () -> StringResolver,
    private val titleProvider: () -> String,
) {

    // The current home's tabs component and chat screen.
    private class ActiveScreen(val route: HomeTabsComponent, val screen: ChatScreenComponent)

    private val activeScreen = MutableStateFlow<ActiveScreen?>(null)

    // Emits whenever the history's content may have changed: the stack, the navigator's user id,
    // the pushed overlays, or the active home screen's detail panel, selected section and tab.
    val changes: Flow<Unit> =
        merge(
            valueChanges(navigator.stack),
            navigator.userId.map {},
            BackStack.depth.map {},
            // the active home screen's sources, re-subscribed when a different screen is bound
            activeScreen.transformLatest { active ->
                if (active == null) {
                    // One emission on unbinding, so listeners still see the home screen's entries
                    // disappear.
                    emitAll(flowOf(Unit))
                } else {
                    // transformLatest cancels the previous screen's sources, so a replaced screen
                    // stops emitting.
                    emitAll(merge(valueChanges(active.screen.panels), active.route.state.map {}, valueChanges(active.route.childPages)))
                }
            },
        )

    // Binds the current home's tabs component and chat screen; unbound again when the context is
    // destroyed.
    fun bindScreen(context: ComponentContext, route: HomeTabsComponent, screen: ChatScreenComponent) {
        // Binding the same tabs component again returns early, so it never gets a second lifecycle
        // subscription.
        if (activeScreen.value?.route === route) return
        activeScreen.value = ActiveScreen(route, screen)
        val lifecycle = context.lifecycle
        if (lifecycle.state == Lifecycle.State.DESTROYED) {
            // A context that is already destroyed undoes the binding at once. The identity check
            // keeps a binding for a different route.
            if (activeScreen.value?.route === route) activeScreen.value = null
        } else {
            lifecycle.subscribe(
                object : Lifecycle.Callbacks {
                    override fun onDestroy() {
                        // Only this route's binding is cleared. A later bind of another route
                        // stays.
                        if (activeScreen.value?.route === route) activeScreen.value = null
                    }
                },
            )
        }
    }

    // The address entries currently on the navigator's stack, in order.
    fun listEntries(): List<NavDestination> = buildList {
        // Chat and pane entries follow a Home entry only while a home screen is bound.
        for (child in navigator.stack.value.items) {
            add(NavDestination.ScreenDestination(child.configuration))
            if (child.configuration is Routes.Home) {
                activeScreen.value?.let { active ->
                    // A draft chat has no address yet.
                    active.screen.panels.value.details?.configuration
                        ?.takeIf { !it.isDraft }
                        ?.let { add(NavDestination.ChatDestination(it.sessionId, it.readOnly)) }
                    // The pane entry comes after the chat entry.
                    active.route.state.value?.let { add(NavDestination.PaneDestination(it)) }
                }
            }
        }
        // Pushed overlays sit on top of the stack.
        repeat(BackStack.depth.value) { add(NavDestination.OverlayDestination) }
    }

    // The address and page title of the last entry that is not an overlay.
    fun resolveAddress(list: List<NavDestination> = listEntries()): HistoryPlace {
        // Overlays are skipped. A list holding only overlays also resets to "/".
        val where = list.lastOrNull { it !is NavDestination.OverlayDestination }
            ?: // nothing on the stack: the address resets to the app default
            return HistoryPlace("/", titleProvider())

        // Null when no screen is bound or the selected index is out of range.
        val tab = activeScreen.value?.route?.childPages?.value?.let { pages ->
            pages.items.getOrNull(pages.selectedIndex)?.configuration
        }

        val (address, titleKey) = when (where) {
            is NavDestination.ChatDestination ->
                "$CHATS_PATH/${where.sessionId}" to UiString.CHAT

            is NavDestination.PaneDestination -> when (where.pane) {
                NavSection.Chats -> CHATS_PATH to UiString.CHATS
                NavSection.Projects -> PROJECTS_PATH to UiString.PROJECTS
                NavSection.Settings -> SETTINGS_PATH to UiString.SETTINGS
                NavSection.AllFiles -> FILES_PATH to UiString.ALL_FILES
                NavSection.Shortcuts -> SHORTCUTS_PATH to UiString.SHORTCUTS
            }

            is NavDestination.OverlayDestination -> {
                // overlays are skipped when picking the entry above
                error("an overlay has no place of its own")
            }

            is NavDestination.ScreenDestination -> when (val route = where.route) {
                // Home takes the Projects address only while that tab is selected.
                Routes.Home -> if (tab == HomeTab.Projects) {
                    PROJECTS_PATH to UiString.PROJECTS
                } else {
                    "/" to UiString.CHATS
                }

                is Routes.SessionDetail -> "${
                    route.projectId?.let { pid -> "$PROJECTS_PATH/$pid" }.orEmpty()
                }$CHATS_PATH/${route.sessionId}" to UiString.CHAT
                is Routes.ProjectDetail -> "$PROJECTS_PATH/${route.projectId}" to UiString.PROJECT
                is Routes.ProjectSkills ->
                    "$PROJECTS_PATH/${route.projectId}$SKILLS_PATH" to UiString.SKILLS
                Routes.ProjectsList -> PROJECTS_PATH to UiString.PROJECTS
                Routes.Settings -> SETTINGS_PATH to UiString.SETTINGS
                Routes.UserKey -> "$SETTINGS_PATH$KEY_PATH" to UiString.SETTINGS
                Routes.Skills -> SKILLS_PATH to UiString.SKILLS
                Routes.AllFiles -> FILES_PATH to UiString.ALL_FILES
                is Routes.ArtifactDetail ->
                    "$FILES_PATH/${route.artifactId}" to UiString.FILES
                // A local file preview has no address of its own and falls back to the Files list.
                is Routes.LocalFilePreview -> FILES_PATH to UiString.FILES
                is Routes.Privacy -> PRIVACY_PATH to UiString.PRIVACY_POLICY
                Routes.SignIn -> SIGN_IN_PATH to UiString.SIGN_IN_TITLE
                // Onboarding has no address of its own.
                is Routes.Onboarding -> "/" to null
                is Routes.UpgradeRequired -> PLANS_PATH to null
                Routes.DailyPicture -> PLANS_PATH to UiString.DAILY_PICTURE_TITLE
                Routes.HooksList -> HOOKS_PATH to UiString.HOOKS
                // The offline screen has no address of its own.
                Routes.Offline -> "/" to null
            }
        }

        // With a key the title reads "Chat – <app title>", joined by an en dash.
        return HistoryPlace(
            address = address,
            title = titleKey?.let { "${resourceProvider().resolve(it)} \u2013 ${titleProvider()}" }
                ?: titleProvider(),
        )
    }

    // Rebuilds the entries and home tab from an address; an address the app does not know
    // degrades to the home screen with a warning.
    fun parseAddress(input: String): HistoryAddress {
        // Empty segments are dropped, so "//chats//abc/" parses as ["chats", "abc"].
        val segments = input.trim('/').split('/').filter { it.isNotEmpty() }
        // Ids are whole segments matching one grammar.
        val idGrammar = """[A-Za-z0-9_-]{1,128}""".toRegex()
        // Null when the segment is missing or fails the grammar, e.g. "a.b" or a 129-character id.
        fun segment(value: String?) = value?.takeIf(idGrammar::matches)
        fun wrapRoute(route: Routes): NavDestination.ScreenDestination =
            NavDestination.ScreenDestination(route)

        // An empty address gives no entries and no tab, without a warning.
        val home = "/${segments.firstOrNull() ?: return HistoryAddress(emptyList(), null)}"
        val entries: List<NavDestination>? = when (home) {
            SKILLS_PATH -> if (segments.size == 1) listOf(wrapRoute(Routes.Skills)) else null
            SETTINGS_PATH -> when {
                segments.size == 1 -> listOf(wrapRoute(Routes.Settings))
                // "/settings/key" restores Settings with UserKey on top.
                segments.size == 2 && "/${segments[1]}" == KEY_PATH ->
                    listOf(wrapRoute(Routes.Settings), wrapRoute(Routes.UserKey))

                else -> null
            }

            FILES_PATH -> when {
                segments.size == 1 -> listOf(wrapRoute(Routes.AllFiles))
                // "/files/a1" restores AllFiles with ArtifactDetail(a1) on top.
                segments.size == 2 -> segment(segments[1])?.let { artifactId ->
                    listOf(wrapRoute(Routes.AllFiles), wrapRoute(Routes.ArtifactDetail(artifactId)))
                }

                else -> null
            }
            PLANS_PATH -> when {
                // "/plans" restores nothing but counts as known, so it logs no warning.
                segments.size == 1 -> emptyList()
                else -> null
            }

            HOOKS_PATH -> if (segments.size == 1) listOf(wrapRoute(Routes.HooksList)) else null
            PRIVACY_PATH -> if (segments.size == 1) listOf(wrapRoute(Routes.Privacy())) else null
            PROJECTS_PATH -> {
                val projectId = segment(segments.getOrNull(1))
                when {
                    // "/projects" gives no entries. The Projects tab is picked below instead.
                    segments.size == 1 -> emptyList<NavDestination>()
                    projectId == null -> null
                    segments.size == 2 -> listOf(wrapRoute(Routes.ProjectDetail(projectId)))
                    // "/projects/p1/skills" restores ProjectDetail(p1), then ProjectSkills(p1) on top.
                    segments.size == 3 && "/${segments[2]}" == SKILLS_PATH ->
                        listOf(
                            wrapRoute(Routes.ProjectDetail(projectId)),
                            wrapRoute(Routes.ProjectSkills(projectId, projectName = projectId)),
                        )
                    // "/projects/p1/chats/s1" restores ProjectDetail(p1), then SessionDetail(s1)
                    // under it.
                    segments.size == 4 && "/${segments[2]}" == CHATS_PATH ->
                        segment(segments[3])?.let { sessionId ->
                            listOf(
                                wrapRoute(Routes.ProjectDetail(projectId)),
                                wrapRoute(Routes.SessionDetail(sessionId, projectId = projectId)),
                            )
                        }

                    else -> null
                }
            }
            CHATS_PATH -> when {
                segments.size == 1 -> emptyList<NavDestination>()
                segments.size == 2 -> segment(segments[1])?.let {
                    listOf(NavDestination.ChatDestination(it))
                }

                else -> null
            }
            else -> null
        }
        // Only the one-segment "/projects" selects a tab. Deeper project addresses keep the
        // current tab.
        val tab = when {
            segments.size != 1 -> null
            "/${segments[0]}" == PROJECTS_PATH -> HomeTab.Projects
            else -> null
        }
        // Null means unknown. It becomes an empty list, i.e. the home screen.
        if (entries == null) {
            Logger.withTag("AppHistory")
                .w { "[HISTORY] degraded: an address the app does not know opens the home screen" }
        }
        return HistoryAddress(entries.orEmpty(), tab)
    }

    // True once the home screen is the stack's root, a home screen is bound and the navigator's
    // user id is set.
    fun canGoBack(): Boolean =
        navigator.stack.value.items.first().configuration is Routes.Home &&
            activeScreen.value != null &&
            navigator.userId.value != null

    fun goBack(): Boolean {
        val wherelist = listEntries()
        // An open overlay is closed before any back handler sees the press.
        if (wherelist.lastOrNull() is NavDestination.OverlayDestination) return BackStack.pop() // close overlay
        // Registered back handlers get the press first.
        val handledByDispatcher = (navigator.backHandler as? BackDispatcher)?.back() ?: false
        if (handledByDispatcher) {
            return true
        }
        val where = wherelist.lastOrNull()
        // A lone entry is the root and is never popped, so the press is left unhandled.
        return if (where == null || wherelist.size < 2) {
            false // nothing left to pop
        } else {
            // Pops exactly one entry: a pane clears its selection, a chat returns to home, a
            // screen pops the navigator.
            leave(where)
            true
        }
    }

    // Swap to the entries the address names: unwind to the common prefix, then descend the rest.
    fun restoreEntries(list: List<NavDestination>, tab: HomeTab? = null) {
        val current = listEntries()
        // A target with a different root leaves the stack untouched. An empty target or an empty
        // current list also counts as a different root unless both are empty.
        if (current.firstOrNull() != list.firstOrNull()) return // different root

        // keep is the length of the common prefix. For example, current [Home, Chat a, Pane Chats]
        // and target [Home, Chat b] give keep = 1.
        val keep = current.zip(list).takeWhile { (a, b) -> a == b }.size
        // Deepest entry first. In the example above, the pane is cleared before Chat a is closed.
        current.drop(keep).asReversed().forEach { leave(it) } // unwind to the common prefix

        list.drop(keep).forEach { enter(it) } // descend the remainder
        if (tab != null) activeScreen.value?.route?.selectTab(tab)
    }

    private fun leave(where: NavDestination) {
        when (where) {
            is NavDestination.PaneDestination -> activeScreen.value?.route?.clearSelection()
            is NavDestination.ChatDestination -> activeScreen.value?.screen?.navigateHome()
            is NavDestination.ScreenDestination -> navigator.pop()
            NavDestination.OverlayDestination -> BackStack.pop()
        }
    }

    private fun enter(where: NavDestination) {
        when (where) {
            is NavDestination.PaneDestination -> {
                val route = activeScreen.value?.route
                // Toggling is skipped when the pane is already selected.
                if (route != null && route.state.value != where.pane) {
                    route.toggleItem(where.pane)
                }
            }

            is NavDestination.ChatDestination -> activeScreen.value?.screen?.let {
                // Read-only sessions open through openSession with true; others through openChat.
                if (where.readOnly) it.openSession(where.sessionId, true) else it.openChat(where.sessionId)
            }

            is NavDestination.ScreenDestination ->
                if (needsBackStack(where.route)) {
                    // Home, sign-in, onboarding, upgrade, local preview and offline routes are
                    // never pushed here.
                    navigator.push(where.route)
                }

            // Overlays are not restored.
            NavDestination.OverlayDestination -> Unit
        }
    }

    // Routes that are never pushed when restoring from an address.
    private fun needsBackStack(route: Routes) = route !is Routes.Home &&
        route !is Routes.SignIn &&
        route !is Routes.Onboarding &&
        route !is Routes.UpgradeRequired &&
        route !is Routes.LocalFilePreview &&
        route !is Routes.Offline

    /**
     * Every path starts with "/". The parser prefixes segments with "/" before comparing them with
     * these.
     */
    private companion object {
        const val CHATS_PATH = "/chats"
        const val PROJECTS_PATH = "/projects"
        const val SETTINGS_PATH = "/settings"
        const val KEY_PATH = "/key"
        const val SKILLS_PATH = "/skills"
        const val FILES_PATH = "/files"
        const val SHORTCUTS_PATH = "/shortcuts"
        const val PRIVACY_PATH = "/privacy"
        const val SIGN_IN_PATH = "/sign-in"
        const val PLANS_PATH = "/plans"
        const val HOOKS_PATH = "/hooks"
    }
}
