package com.bravitro.engine.client.audio

import java.awt.KeyboardFocusManager
import java.awt.Window

/** The app window the user is in, if any: live voice input runs only with one in front. */
object ScreenController {
    fun current(): Window? = KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow
}
