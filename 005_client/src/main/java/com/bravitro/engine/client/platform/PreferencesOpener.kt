package com.bravitro.engine.client.platform

/** Where the desktop Preferences menu action goes: the navigation host sets [onOpen] while it is shown. */
internal object PreferencesOpener {
    @Volatile
    var onOpen: () -> Unit = {}

    fun open() = onOpen()
}
