@file:JvmName("SecurityFrameworkProvider")

package com.bravitro.engine.client.auth

import com.sun.jna.Native

/*
 * Thin wrapper that loads the native Security.framework and returns the JNA interface.
 */

// Security.framework status codes.
private const val ERR_SEC_SUCCESS = 0
private const val ERR_SEC_ITEM_NOT_FOUND = -25300

/**
 * Loaded once, on first call, so a host without Security.framework fails only when the framework
 * is first requested.
 */
private val frameworkLazy: Lazy<SecurityFramework> = lazy(::loadFramework)

fun getSecurityFramework(): SecurityFramework = frameworkLazy.value

private fun loadFramework(): SecurityFramework =
    Native.load("Security", SecurityFramework::class.java)
