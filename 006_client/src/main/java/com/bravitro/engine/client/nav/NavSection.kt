package com.bravitro.engine.client.nav

/** A navigation section; [tab] is the [HomeTab] it maps to, or null if it has none. */
enum class NavSection(val tab: HomeTab?) {
    Chats(HomeTab.Chats),
    Projects(HomeTab.Projects),
    /**
     * These sections map to no home tab, so their tab is null.
     */
    Settings(null),
    AllFiles(null),
    Shortcuts(null),
}
