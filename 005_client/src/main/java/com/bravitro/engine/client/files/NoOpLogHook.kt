package com.bravitro.engine.client.files

/**
 * No-op used by [configureLogging] on the development branch, where the
 * logger configuration is left unchanged.
 */
fun doNothing() {}
