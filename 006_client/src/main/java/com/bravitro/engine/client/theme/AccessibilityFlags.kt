package com.bravitro.engine.client.theme

import com.sun.jna.Function
import com.sun.jna.NativeLibrary
import com.sun.jna.Pointer

/**
 * macOS accessibility display settings, queried from `NSWorkspace`
 * via JNA on every call.
 */
object AccessibilityFlags {
    private val objcLibrary: NativeLibrary by lazy { NativeLibrary.getInstance("objc") }
    private val msgSendFunction: Function by lazy { objcLibrary.getFunction("objc_msgSend") }

    private fun selector(name: String): Pointer {
        // Runs on every call; registering a name that already exists returns the same selector.
        val fn = objcLibrary.getFunction("sel_registerName")
        return fn.invokePointer(arrayOf(name))
    }

    /** Whether the user has turned on Reduce Motion. */
    fun reduceMotion(): Boolean = queryWorkspaceFlag("accessibilityDisplayShouldReduceMotion")

    /** Whether the user has turned on Reduce Transparency. */
    fun reduceTransparency(): Boolean = queryWorkspaceFlag("accessibilityDisplayShouldReduceTransparency")

    /** Whether the user has turned on Increase Contrast. */
    fun increaseContrast(): Boolean = queryWorkspaceFlag("accessibilityDisplayShouldIncreaseContrast")

    // Reads a BOOL property of the shared workspace; only the low byte carries the value.
    private fun queryWorkspaceFlag(selectorName: String): Boolean {
        // Looked up on every call; throws IllegalStateException if the class is not found.
        val workspace =
            checkNotNull(objcLibrary.getFunction("objc_getClass").invokePointer(arrayOf("NSWorkspace")))
        val shared = msgSendFunction.invokePointer(
            arrayOf(workspace, selector("sharedWorkspace")),
        )
        val raw = msgSendFunction.invokeInt(arrayOf(shared, selector(selectorName)))
        // For example, a raw value of 0x100 reads as false and 0x01 as true.
        return (raw and 0xff) != 0
    }
}
