/*
 * Builds the home screen, which picks one of two layouts from the available width: at 600dp or
 * more, a navigation rail with a sliding side panel next to the chats content; below that, a modal
 * drawer over the selected tab's content. Both layouts read the same HomeTabsComponent. Its child
 * pages give the selected HomeTab, and its state flow gives the NavDestination that the rail
 * highlights and the panel shows. Drawer and rail items call back into the component or into the
 * passed callbacks. The label, icon and test tag helpers map tabs and destinations so that the
 * rail and the drawer share text, icons and tags.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.arkivanov.decompose.Child
import com.arkivanov.decompose.extensions.compose.subscribeAsState
import com.bravitro.engine.client.LocalDrawerTitle
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.chrome.bars.DrawerSystemBars
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.nav.HomeTab
import com.bravitro.engine.client.nav.HomeTabsComponent
import com.bravitro.engine.client.nav.LocalWideLayout
import com.bravitro.engine.client.nav.NavDestination
import com.bravitro.engine.client.theme.AllFilesIcon
import com.bravitro.engine.client.theme.ChatsIcon
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.theme.GlassDrawerSheet
import com.bravitro.engine.client.theme.NavItemDefaults
import com.bravitro.engine.client.theme.ProjectsIcon
import com.bravitro.engine.client.theme.ShortcutsIcon
import com.bravitro.engine.client.theme.hazeSource
import com.bravitro.engine.client.theme.rememberDrawerGlass
import kotlinx.coroutines.launch

/**
 * The layout is chosen from maxWidth at each measure, so a resize can switch between rail and
 * drawer. State remembered inside a branch is created fresh when that branch enters composition
 * again.
 */
@Composable
public fun HomeTabsScreen(
  component: HomeTabsComponent,
  chatIndex: @Composable (() -> Unit) -> Unit,
  onOpenSettings: () -> Unit,
  settingsPane: @Composable () -> Unit,
  allFilesPane: @Composable () -> Unit,
  onOpenAllFiles: () -> Unit,
  onDrawerOpened: () -> Unit = {},
  onDrawerClosed: () -> Unit = {},
  afkAway: Boolean? = null,
  onAfkToggle: ((Boolean) -> Unit)? = null,
  chatsContent: @Composable ((() -> Unit)?) -> Unit,
  projectsContent: @Composable ((() -> Unit)?) -> Unit,
  modifier: Modifier = Modifier,
) {
  // Turns the Decompose pages value into Compose state, so a page change recomposes the screen.
  val childPages by component.childPages.subscribeAsState()
  // Kept as the State object rather than delegated, because navTab itself is handed to the rail
  // sync effect. A null value means no side panel is open.
  val navTab = component.state.collectAsState()
  // Falls back to Chats when the selected index has no item, for example when the items list is
  // empty.
  val tab = childPages.items.getOrNull(childPages.selectedIndex)?.configuration ?: HomeTab.Chats
  BoxWithConstraints(modifier = modifier.fillMaxSize().testTag("engine.home")) {
    // For example, a 599dp window gets the drawer and a 600dp window gets the rail.
    val isWide = maxWidth >= 600.dp
    // Null when no page is selected or the selected child is not Created; body then renders an
    // empty Box.
    val created = childPages.items.getOrNull(childPages.selectedIndex)
        as? Child.Created<HomeTab, HomeTabsComponent.HomeTabsChild>
    // Content of the selected tab; receives the modifier of its host and a drawer opener.
    val body: @Composable (Modifier, () -> Unit) -> Unit = { bodyModifier, openDrawer ->
      Box(modifier = bodyModifier) {
        created?.instance?.let { child ->
          when (child.tab) {
            HomeTab.Chats -> chatsContent(openDrawer)
            HomeTab.Projects -> projectsContent(openDrawer)
          }
        }
      }
    }
    // Content inside either layout can read whether the wide layout is active; ThemesCard sits
    // outside this provider.
    CompositionLocalProvider(LocalWideLayout provides isWide) {
      if (isWide) {
        // For example, a 700dp width gives a 280dp panel, and a 1000dp width is capped at 360dp.
        val railWidth = minOf(360.dp, maxWidth * 0.4f)
        // The fallback pane shown while navTab.value is null. It starts at Chats and is passed,
        // with navTab, to the effect below.
        val railSelection = remember { mutableStateOf(NavDestination.Chats) }
        // This is the single-key overload, so the effect restarts each time navTab.value changes
        // and runs RailChatsSyncLambda as its body.
        LaunchedEffect(navTab.value, RailChatsSyncLambda(onDrawerOpened, navTab, railSelection))
        Row(modifier = Modifier.fillMaxSize()) {
          // remember keyed on component keeps one RailPaneToggleRef per component, giving the rail
          // the same onSelect across recompositions.
          HomeNavigationRail(navTab.value, remember(component) { RailPaneToggleRef(component) })
          VerticalDivider(modifier = Modifier.fillMaxHeight())
          // The panel is composed only while a destination is selected. The offset of -it moves it
          // by its full width, so it slides from and back to the rail's edge while its width grows
          // from or shrinks toward the start.
          AnimatedVisibility(
            visible = navTab.value != null,
            enter = expandHorizontally(expandFrom = Alignment.Start) + slideInHorizontally { -it },
            exit = shrinkHorizontally(shrinkTowards = Alignment.Start) + slideOutHorizontally { -it },
          ) {
            // The pane box takes railWidth minus the trailing divider.
            Row(modifier = Modifier.width(railWidth).fillMaxHeight().testTag("engine.home.nav_panel")) {
              Box(modifier = Modifier.weight(1f).windowInsetsPadding(WindowInsets.statusBars)) {
                // While the panel animates out the selection is already null; keep the last pane.
                when (navTab.value ?: railSelection.value) {
                  // Picking a chat in the panel selects the Chats tab and then calls dismiss on
                  // the component.
                  NavDestination.Chats -> chatIndex {
                    component.selectTab(HomeTab.Chats)
                    component.dismiss()
                  }
                  // Panes in the wide layout get null in place of a drawer opener, since this
                  // layout has no drawer.
                  NavDestination.Projects -> projectsContent(null)
                  NavDestination.Settings -> settingsPane()
                  NavDestination.AllFiles -> allFilesPane()
                  NavDestination.Shortcuts -> ShortcutsPanel(afkAway, onAfkToggle)
                }
              }
              VerticalDivider(modifier = Modifier.fillMaxHeight())
            }
          }
          // The main area always shows the chats content with no drawer opener, whatever tab the
          // pages select.
          Box(modifier = Modifier.weight(1f)) {
            chatsContent(null)
          }
        }
      } else {
        // The same haze state goes to the drawer sheet and, through hazeSource, to the body's
        // modifier, linking the two.
        val hazeState = rememberDrawerGlass()
        val drawerState = rememberDrawerState(DrawerValue.Closed)
        val scope = rememberCoroutineScope()
        // Drawer animations suspend, so closing is launched in the composition's scope. Each
        // drawer item calls this after its own action.
        val closeDrawer: () -> Unit = { scope.launch(block = DrawerCloseAction(drawerState)) }
        // Runs each time targetValue changes, so the opened callback sees a drawer that has
        // started moving before its animation settles.
        LaunchedEffect(drawerState.targetValue, DrawerOpenedCallback(drawerState, onDrawerOpened))
        // Keyed on currentValue, which changes only when the drawer settles, so the closed
        // callback runs after a close has finished.
        LaunchedEffect(drawerState.currentValue, DrawerClosedCallback(drawerState, onDrawerClosed))
        // True from the moment opening starts until closing has fully settled; mid-close, the
        // target is already Closed but the current value is still Open.
        DrawerSystemBars(
          drawerState.targetValue == DrawerValue.Open || drawerState.currentValue == DrawerValue.Open,
        )
        // Gestures are enabled only while the drawer is open, so a swipe can close it but opening
        // goes through the opener passed to body.
        ModalNavigationDrawer(
          drawerContent = {
            GlassDrawerSheet(hazeState, drawerState, Modifier.testTag("engine.home.nav_drawer")) {
              val spacing = LocalSpacing.current
              Column(modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.statusBars)) {
                // The header is shown only when the provided title has non-whitespace text.
                LocalDrawerTitle.current.takeIf { it.isNotBlank() }?.let { title ->
                  Text(
                    title,
                    modifier = Modifier
                        .padding(
                          horizontal = NavItemDefaults.horizontalPadding + spacing.headerInset,
                          vertical = spacing.headerVertical,
                        )
                        .padding(top = spacing.headerTop)
                        .testTag("engine.home.nav_drawer.header"),
                    style = MaterialTheme.typography.titleLarge,
                  )
                }
                // One item per HomeTab, in enum order. The highlight follows the selected page,
                // which counts as Chats when none is found.
                for (entry in HomeTab.entries) {
                  NavigationDrawerItem(
                    label = { Text(label(entry)) },
                    selected = entry == tab,
                    onClick = {
                      component.selectTab(entry)
                      closeDrawer()
                    },
                    modifier = Modifier.padding(horizontal = NavItemDefaults.horizontalPadding)
                        .testTag(UiTestTags.homeTabKey(entry.name)),
                    icon = { Icon(tabIcon(entry), contentDescription = null) },
                    shape = NavItemDefaults.shape,
                    colors = NavItemDefaults.drawerItemColors(),
                  )
                }
                // The Settings and All files items are never shown as selected; they only call out
                // and close the drawer.
                NavigationDrawerItem(
                  label = { Text(LocalStringResolver.current.get(UiText.SETTINGS)) },
                  selected = false,
                  onClick = {
                    onOpenSettings()
                    closeDrawer()
                  },
                  modifier = Modifier.padding(horizontal = NavItemDefaults.horizontalPadding)
                      .testTag("engine.home.nav.settings"),
                  icon = { Icon(Icons.Outlined.Settings, contentDescription = null) },
                  shape = NavItemDefaults.shape,
                  colors = NavItemDefaults.drawerItemColors(),
                )
                NavigationDrawerItem(
                  label = { Text(LocalStringResolver.current.get(UiText.ALL_FILES)) },
                  selected = false,
                  onClick = {
                    onOpenAllFiles()
                    closeDrawer()
                  },
                  modifier = Modifier.padding(horizontal = NavItemDefaults.horizontalPadding)
                      .testTag("engine.home.nav.all_files"),
                  icon = { Icon(Icons.AutoMirrored.Outlined.AllFilesIcon, contentDescription = null) },
                  shape = NavItemDefaults.shape,
                  colors = NavItemDefaults.drawerItemColors(),
                )
                HorizontalDivider(modifier = Modifier.padding(vertical = spacing.sectionGap))
                // Gives the chat index all the height left below the fixed items and the divider.
                Box(modifier = Modifier.weight(1f)) {
                  // Choosing a chat switches to the Chats tab and closes the drawer, unlike the
                  // wide panel, which calls dismiss.
                  chatIndex {
                    component.selectTab(HomeTab.Chats)
                    closeDrawer()
                  }
                }
                Spacer(modifier = Modifier.height(spacing.sectionGap))
              }
            }
          },
          drawerState = drawerState,
          gesturesEnabled = drawerState.isOpen,
        ) {
          // Only the narrow layout uses body; its opener launches DrawerOpenAction on the same
          // scope used for closing.
          body(hazeSource(Modifier.fillMaxSize(), hazeState)) {
            scope.launch(block = DrawerOpenAction(drawerState))
          }
        }
      }
    }
    // A new account's first home offers the accents once (ThemesCard keeps it to one showing).
    ThemesCard(
      hasResult = true,
      onChoose = onOpenSettings,
      modifier = Modifier.align(Alignment.BottomCenter).widthIn(max = Dimens2.pageWidth).padding(LocalSpacing.current.screenPadding),
    )
  }
}

/**
 * Maps each tab to its UiText key and resolves the key through whatever LocalStringResolver
 * currently provides.
 */
@Composable
public fun label(tab: HomeTab): String {
  return LocalStringResolver.current.get(
    when (tab) {
      HomeTab.Chats -> UiText.CHATS
      HomeTab.Projects -> UiText.PROJECTS
    },
  )
}

/**
 * Not composable, so it works outside composition. The when is exhaustive over HomeTab, so a new
 * tab will not compile until it has an icon.
 */
public fun tabIcon(tab: HomeTab): ImageVector {
  return when (tab) {
    HomeTab.Chats -> Icons.Outlined.ChatsIcon
    HomeTab.Projects -> Icons.Outlined.ProjectsIcon
  }
}

/**
 * One item per NavDestination, in enum order. A null selection highlights no item, and each click
 * hands its destination to onSelect unchanged.
 */
@Composable
public fun HomeNavigationRail(selected: NavDestination?, onSelect: (NavDestination) -> Unit) {
  NavigationRail(modifier = Modifier.testTag("engine.home.nav_rail")) {
    for (destination in NavDestination.entries) {
      NavigationRailItem(
        selected = destination == selected,
        onClick = { onSelect(destination) },
        icon = { Icon(railIcon(destination), contentDescription = null) },
        modifier = Modifier.testTag(railTestTag(destination)),
        label = { Text(label(destination)) },
        colors = NavItemDefaults.railItemColors(),
      )
    }
  }
}

/**
 * Destinations tied to a tab reuse that tab's label, so the rail and the drawer read the same. Of
 * the rest, Settings and AllFiles have their own text and any other falls to SHORTCUTS.
 */
@Composable
private fun label(destination: NavDestination): String {
  return destination.tab?.let { label(it) }
      ?: LocalStringResolver.current.get(
        when (destination) {
          NavDestination.Settings -> UiText.SETTINGS
          NavDestination.AllFiles -> UiText.ALL_FILES
          else -> UiText.SHORTCUTS
        },
      )
}

/**
 * Follows the same order as the label: the tab icon first, then Settings and AllFiles, and a
 * filled shortcuts icon for anything else.
 */
private fun railIcon(destination: NavDestination): ImageVector {
  return destination.tab?.let { tabIcon(it) } ?: when (destination) {
    NavDestination.Settings -> Icons.Outlined.Settings
    NavDestination.AllFiles -> Icons.AutoMirrored.Outlined.AllFilesIcon
    else -> Icons.Filled.ShortcutsIcon
  }
}

/**
 * Tab destinations, Settings and AllFiles get the same tags as the matching drawer items, so a
 * test finds them by one tag in either layout.
 */
private fun railTestTag(destination: NavDestination): String {
  return destination.tab?.let { UiTestTags.homeTabKey(it.name) } ?: when (destination) {
    NavDestination.Settings -> "engine.home.nav.settings"
    NavDestination.AllFiles -> "engine.home.nav.all_files"
    else -> "engine.home.nav.shortcuts"
  }
}
