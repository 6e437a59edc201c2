/*
 * Queries macOS accessibility flags through JNA calls into the Objective-C runtime. The objc
 * library and objc_msgSend load lazily on first use and are then shared by every query. Each query
 * looks up the NSWorkspace class and selectors again, sends sharedWorkspace, then sends the flag
 * selector.
 */
package com.bravitro.engine.client.theme

import com.sun.jna.Function
import com.sun.jna.NativeLibrary
import com.sun.jna.Pointer

/**
 * Reads macOS accessibility preferences from the shared NSWorkspace through the Objective-C runtime.
 */
object MacAccessibility {

    private val libraryLazy = lazy { NativeLibrary.getInstance("objc") }
    private val library: NativeLibrary by libraryLazy

    private val msgSendLazy = lazy { library.getFunction("objc_msgSend") }
    private val msgSend: Function by msgSendLazy

    private fun sel(name: String): Pointer {
        val registerName = library.getFunction("sel_registerName")
        return registerName.invokePointer(arrayOf(name)) as Pointer
    }

    fun isReduceMotion(): Boolean = queryWorkspaceFlag("accessibilityDisplayShouldReduceMotion")

    fun isReduceTransparency(): Boolean = queryWorkspaceFlag("accessibilityDisplayShouldReduceTransparency")

    fun isIncreaseContrast(): Boolean = queryWorkspaceFlag("accessibilityDisplayShouldIncreaseContrast")

    // [[NSWorkspace sharedWorkspace] <selectorName>] returns BOOL.
    private fun queryWorkspaceFlag(selectorName: String): Boolean {
        val getClass = library.getFunction("objc_getClass")
        // checkNotNull throws IllegalStateException when objc_getClass returns null for the class
        // name.
        val nsWorkspace = checkNotNull(getClass.invokePointer(arrayOf("NSWorkspace")))
        val shared = msgSend.invokePointer(arrayOf(nsWorkspace, sel("sharedWorkspace")))
        val result = msgSend.invokeInt(arrayOf(shared, sel(selectorName)))
        // Only the low byte holds the BOOL, so upper bits are masked off; for example, 0x100 reads
        // as false.
        return (result and 0xFF) != 0
    }
}
