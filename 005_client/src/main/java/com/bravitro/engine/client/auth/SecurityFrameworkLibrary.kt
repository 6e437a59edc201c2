/*
 * Declares the macOS Security framework's generic-password calls as a JNA interface, each
 * returning the framework's OSStatus result code as an Int. Service and account names are passed
 * as byte arrays with explicit lengths. A lookup can hand back password data and an item
 * reference. SecKeychainItemFreeContent takes that data, and SecKeychainItemDelete takes that
 * item.
 */
package com.bravitro.engine.client.auth

import com.sun.jna.Library
import com.sun.jna.Pointer
import com.sun.jna.ptr.IntByReference
import com.sun.jna.ptr.PointerByReference

/** The macOS Security framework's generic-password functions, bound through JNA. */
@Suppress("FunctionName")
interface SecurityFramework : Library {
    fun SecKeychainFindGenericPassword(
        keychainOrArray: Pointer?,
        serviceNameLength: Int,
        serviceName: ByteArray,
        accountNameLength: Int,
        accountName: ByteArray,
        passwordLength: IntByReference?,
        passwordData: PointerByReference?,
        itemRef: PointerByReference?,
    ): Int

    fun SecKeychainAddGenericPassword(
        keychain: Pointer?,
        serviceNameLength: Int,
        serviceName: ByteArray,
        accountNameLength: Int,
        accountName: ByteArray,
        passwordLength: Int,
        passwordData: ByteArray,
        itemRef: PointerByReference?,
    ): Int

    fun SecKeychainItemFreeContent(attrList: Pointer?, data: Pointer?): Int

    fun SecKeychainItemDelete(itemRef: Pointer): Int
}
