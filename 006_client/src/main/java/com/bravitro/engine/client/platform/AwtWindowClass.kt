package com.bravitro.engine.client.platform

import java.awt.GraphicsEnvironment
import java.awt.Toolkit

/** On Linux with a display, sets the AWT toolkit's application class name to the given name. */
internal object AwtWindowClass {
    fun setWindowClassName(name: String) {
        val linux = System.getProperty("os.name").orEmpty().startsWith("Linux")
        // Headless sessions have no windows to name.
        if (!linux || GraphicsEnvironment.isHeadless()) return
        runCatching {
            // The class name is a private static toolkit field, hence reflection and a null
            // receiver; if it is absent or inaccessible, it is logged and startup continues.
            val field = Toolkit.getDefaultToolkit().javaClass.getDeclaredField("awtAppClassName")
            field.isAccessible = true
            field.set(null, name)
        }.onFailure { System.err.println("[window-class] not set, so the menu entry may not match the window: ${it::class.simpleName}") }
    }
}
