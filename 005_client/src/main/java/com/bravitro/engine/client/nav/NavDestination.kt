/*
 * Navigation destinations; only Chats and Projects map to a home tab.
 */
package com.bravitro.engine.client.nav

enum class NavDestination(val tab: HomeTab?) {
    Chats(HomeTab.Chats),
    Projects(HomeTab.Projects),
    Settings(tab = null),
    AllFiles(tab = null),
    Shortcuts(tab = null),
}
