package com.bravitro.engine.client.platform

import java.awt.Desktop

/** Installs the crash handler and sets the window class name to [name]. */
fun setAppName(name: String) {
    CrashReporter.installCrashHandler()
    AwtWindowClass.setWindowClassName(name)
}

/**
 * Routes the desktop Preferences menu action to [PreferencesOpener]. Does nothing when the
 * desktop or that action isn't supported.
 */
fun installPreferencesHandler() {
    if (!Desktop.isDesktopSupported()) return
    val desktop = Desktop.getDesktop()
    // setPreferencesHandler throws when the action is unsupported, so check first.
    if (desktop.isSupported(Desktop.Action.APP_PREFERENCES))
        desktop.setPreferencesHandler { _ -> PreferencesOpener.open() }
}
